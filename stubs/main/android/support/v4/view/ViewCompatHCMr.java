package android.support.v4.view;

/**
 * Stand-in for an opaque hook of the app that is handed the current user id (growthy's and the
 * auth adapter's user changes). Plain: it keeps the last id it was given.
 */
public final class ViewCompatHCMr {
    public static volatile String userId = "";

    private ViewCompatHCMr() {
    }

    public static void e(int a, String id, int b) {
        userId = id;
    }
}
