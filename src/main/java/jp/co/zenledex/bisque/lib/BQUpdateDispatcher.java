package jp.co.zenledex.bisque.lib;

/**
 * An interface for dispatcher which checks for an update and opens the store or review page.
 */
public interface BQUpdateDispatcher {
    public void checkUpdate(boolean bqnotify, int android_latestversion, String android_update_uri);

    public void execUpdate(String android_update_uri);

    public void execReview(String android_review_uri);
}
