/*
 * Holds one recorded event's name and JSON body, stamped with the construction time in
 * milliseconds.
 */
package com.linecorp.common.android.growthy;

import java.io.Serializable;

import org.json.JSONObject;

public class GrowthyOfflineIndex implements Serializable {
    public String eventName;
    public JSONObject body;
    public long timestamp;

    public GrowthyOfflineIndex(String eventName, JSONObject body) {
        this.eventName = eventName;
        this.body = body;
        this.timestamp = System.currentTimeMillis();
    }
}
