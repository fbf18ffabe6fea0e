package com.linecorp.lgcore.model;

/** Part of the stand-in for the LINE game core SDK (see LGCore): a board page to open. */
public final class AutoValue_LGLanBoardModel extends LGLanBoardModel {
    private final String type;
    private final String url;
    private final String locale;

    public AutoValue_LGLanBoardModel(String type, String url, String locale) {
        this.type = type;
        this.url = url;
        this.locale = locale;
    }

    @Override
    public String type() {
        return type;
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public String locale() {
        return locale;
    }
}
