package com.linecorp.game.guestlogin.android.constant;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Paths of the guest login API under the server URL. The service appends appId + "/" + UUID to
 * each, so they end with a slash.
 */
public class ConstantInfo {
    public static final Map<String, String> apiPath = ImmutableMap.of(
            "addUser", "guestlogin/v1/addUser/",
            "refreshToken", "guestlogin/v1/refreshToken/");
}
