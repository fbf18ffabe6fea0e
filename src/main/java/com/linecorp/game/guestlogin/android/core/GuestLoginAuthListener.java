package com.linecorp.game.guestlogin.android.core;

import com.linecorp.game.guestlogin.android.domain.GuestAuth;

/**
 * Receives the result of executeGuestLoginAuth: statusCode 0 with the auth on success, else the
 * server's status (or the HTTP code) with its message and a null auth.
 */
public interface GuestLoginAuthListener {
    void onAuthAsyncComplete(int statusCode, String statusMessage, GuestAuth auth);
}
