/*
 * Names three session modes; the shown code attaches no behavior to them.
 */
package com.nhncorp.nelo2.android;

public enum NeloSessionMode {
    NONE,

    SEND_SESSION_WITHOUT_SAVE,

    SEND_SESSION_WITH_SAVE,
}
