/*
 * Holds the parts of one request as plain settable fields: headers and body as Gson JsonObject
 * trees, the query string, and the method name; toString prints only the class name.
 */
package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;
import com.google.gson.JsonObject;

import javax.annotation.Nullable;

public class ReqMergeData
{
    @Nullable
    public JsonObject	headers;

    @Nullable
    public JsonObject	body;

    /** クエリ文字列 */
    public String		queries	= "";

    /**
     * Starts as an empty string, as queries does, and setMethod stores whatever it is given, null
     * included.
     */
    @Nullable
    public String		method	= "";

    @Nullable
    public JsonObject getBody()
    {
        return body;
    }

    @Nullable
    public JsonObject getHeaders()
    {
        return headers;
    }

    @Nullable
    public String getMethod()
    {
        return method;
    }

    /**
     * Not marked nullable because queries starts as an empty string, though setQueries stores
     * whatever it is given.
     */
    public String getQueries()
    {
        return queries;
    }

    public void setBody(JsonObject body)
    {
        this.body = body;
    }

    public void setHeaders(JsonObject headers)
    {
        this.headers = headers;
    }

    public void setMethod(String method)
    {
        this.method = method;
    }

    public void setQueries(String queries)
    {
        this.queries = queries;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).toString();
    }
}
