package com.linecorp.lgcore.model;

import java.util.List;
import java.util.Map;

/** Part of the stand-in for the LINE game core SDK (see LGCore): a templated message to friends. */
public final class LGSendMessageModel {
    private final List<String> toUserIds;

    private LGSendMessageModel(List<String> toUserIds) {
        this.toUserIds = toUserIds;
    }

    public static LGSendMessageModel create(List<String> toUserIds, String templateId, Map<String, String> textMessage,
            Map<String, String> subTextMessage, Map<String, String> altTextMessage, Map<String, String> linkTextMessage) {
        return new LGSendMessageModel(toUserIds);
    }

    public List<String> toUserIds() {
        return toUserIds;
    }
}
