/*
 * Exposes the library version as four integer constants joined with dots, so with the current
 * values getVersion returns 1.1.2.30.
 */
package com.linecorp.game.commons.android;

public class Version {

    public static final int MAJOR_VERSION = 1;
    public static final int MINOR_VERSION = 1;
    public static final int PATCH_VERSION = 2;
    public static final int BUILD_VERSION = 30;

    /**
     * Builds a new string on each call, so changing any constant changes the result.
     */
    public static final String getVersion() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(MAJOR_VERSION);
        stringBuilder.append(".");
        stringBuilder.append(MINOR_VERSION);
        stringBuilder.append(".");
        stringBuilder.append(PATCH_VERSION);
        stringBuilder.append(".");
        stringBuilder.append(BUILD_VERSION);
        return stringBuilder.toString();
    }

}
