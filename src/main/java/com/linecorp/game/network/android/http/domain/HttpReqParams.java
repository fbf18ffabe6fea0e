package com.linecorp.game.network.android.http.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * Query params, headers and body of one request. Params start empty; headers and entity stay null
 * until set, which the Server classes refuse as an invalid parameter.
 */
public class HttpReqParams {
    public Map<String, String> params = new HashMap<String, String>();
    public Map<String, String> headers;
    public String entity;

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    @Override
    public String toString() {
        return "HttpReqParams{params=" + params + ", headers=" + headers + ", entity length="
                + (entity == null ? -1 : entity.length()) + "}";
    }
}
