/*
 * Base event for a present passing between two users. toJsonObject maps it to fromMid, toMid,
 * type, content and tag, with the type taken from PresentType.getValue.
 */
package com.linecorp.common.android.growthy;

import com.linecorp.common.android.growthy.type.PresentType;

import org.json.JSONException;
import org.json.JSONObject;

public class GrowthyPresentEvent extends GrowthyEvent {

    public String mSenderUserId;
    public String mReceiverUserId;
    public PresentType mType;
    public String mContent;
    public String mTag;

    public GrowthyPresentEvent(String senderUserId, String receiverUserId, PresentType type, String content, String tag ) {
        super();
        mSenderUserId = senderUserId;
        mReceiverUserId = receiverUserId;
        mType = type;
        mContent = content;
        mTag = tag;
    }

    public String getSenderUserId() {
        return mSenderUserId;
    }

    public String getReceiverUserId() {
        return mReceiverUserId;
    }

    public PresentType getPresentType() {
        return mType;
    }

    public String getContent() {
        return mContent;
    }

    public String getTag() {
        return mTag;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("fromMid", mSenderUserId);
        jsonObject.put("toMid", mReceiverUserId);
        // mType must not be null, because calling getValue on it would throw a
        // NullPointerException.
        jsonObject.put("type", mType.getValue());
        jsonObject.put("content", mContent);
        // With org.json, putting a null value removes the key, so a null id, content or tag is
        // left out of the object instead of being written as null.
        jsonObject.put("tag", mTag);

        return jsonObject;
    }
}
