package com.linecorp.lgcore.model;

/** Part of the stand-in for the LINE game core SDK (see LGCore): a board page to open. */
public final class AutoValue_LGLanBoardModel extends LGLanBoardModel {
    private final String url;

    /** The board's type and locale are not kept: only its page is opened. */
    public AutoValue_LGLanBoardModel(String type, String url, String locale) {
        this.url = url;
    }

    @Override
    public String url() {
        return url;
    }
}
