package jp.co.zenledex.bisque.lib;

/**
 * An interface for dispatcher which handles UrlScheme processes.
 */
public interface BQUrlSchemeDispatcher {
    /**
     * Method that handles the launch of a sns site like market.
     * @param urlScheme [android] URL for launch.
     */
    public void execUrlScheme(String urlScheme);

    /**
     * Method that launches the application settings site from application
     * menu.
     */
    public void execOpenApplicationDetailsSettings();
}
