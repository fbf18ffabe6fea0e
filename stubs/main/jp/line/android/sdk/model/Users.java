package jp.line.android.sdk.model;

import java.util.List;

/** Stand-in for the LINE SDK's user list model (LINE's SDK can't be had here): one page of users. */
public class Users {
    public final int count;
    public final int display;
    public final int start;
    public final int total;
    public final List<User> userList;

    public Users(int count, int display, int start, int total, List<User> userList) {
        this.count = count;
        this.display = display;
        this.start = start;
        this.total = total;
        this.userList = userList;
    }
}
