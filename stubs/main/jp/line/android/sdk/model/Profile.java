package jp.line.android.sdk.model;

/** Stand-in for the LINE SDK's profile model (LINE's SDK can't be had here): a user with a status message. */
public class Profile extends User {
    public final String statusMessage;

    public Profile(String mid, String displayName, String pictureUrl, String statusMessage) {
        super(mid, displayName, pictureUrl);
        this.statusMessage = statusMessage;
    }
}
