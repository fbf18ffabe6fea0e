/*
 * Event holding a sequence name, value, user state and optional string extras. toJsonObject nests
 * the extras under "extra". For example, name "stage", value "3", state 1 and extras {k=v} give
 * {"seqName":"stage","seqValue":"3","userState":1,"extra":{"k":"v"}}.
 */
package com.linecorp.common.android.growthy;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class GrowthySequentialEvent extends GrowthyEvent {

    public String mName;
    public String mValue;
    public int mUserState;

    public Map<String, String> mExtra;

    public GrowthySequentialEvent(String name, String value, int userState, Map<String, String> extra) {
        mName = name;
        mValue = value;
        mUserState = userState;
        mExtra = extra;
    }

    public Map<String, String> getExtra() {
        return mExtra;
    }

    public String getName() {
        return mName;
    }

    public int getUserState() {
        return mUserState;
    }

    public String getValue() {
        return mValue;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("seqName", mName);
        jsonObject.put("seqValue", mValue);
        jsonObject.put("userState", mUserState);

        JSONObject extraJson = new JSONObject();
        // A null map still produces an empty "extra" object, so the key is always present.
        if (mExtra != null) {
            for (Map.Entry<String, String> entry : mExtra.entrySet()) {
                extraJson.put(entry.getKey(), entry.getValue());
            }
        }
        jsonObject.put("extra", extraJson);

        return jsonObject;
    }

}
