package com.linecorp.lgcore.model;

/** Part of the stand-in for the LINE game core SDK (see LGCore): a board page to open. */
public abstract class LGLanBoardModel {
    public abstract String url();
}
