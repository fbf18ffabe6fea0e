/*
 * Pairs an event name with a JSON parameter object and builds the upload object with keys
 * eventName and params; with org.json, a null name or params leaves that key out.
 */
package com.linecorp.common.android.growthy;

import org.json.JSONException;
import org.json.JSONObject;


public final class GrowthyCustomEvent extends GrowthyEvent {
	
	public String mName;
	
	public JSONObject mParams;
	
	public GrowthyCustomEvent(String name, JSONObject param) {
		this.mName = name;
		this.mParams = param;
	}
	
	public String getName() {
		return mName;
	}
	
	public JSONObject getParams() {
		return mParams;
	}

    public JSONObject toJsonObject() throws JSONException {
        
        JSONObject objectToUpload = new JSONObject();
        objectToUpload.put("eventName", mName);
        objectToUpload.put("params", mParams);

        return objectToUpload;
    }
}
