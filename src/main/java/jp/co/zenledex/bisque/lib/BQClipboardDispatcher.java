package jp.co.zenledex.bisque.lib;

/**
 * An interface for dispatcher which reads and writes the clipboard text in the UI thread.
 */
public interface BQClipboardDispatcher {
    public String getStringFromClipboard();

    public void setStringToClipboard(String _string);
}
