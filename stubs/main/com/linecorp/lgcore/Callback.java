package com.linecorp.lgcore;

/** Part of the stand-in for the LINE game core SDK (see LGCore): an answer handed back to the caller. */
public interface Callback<T> {
    void call(T result);
}
