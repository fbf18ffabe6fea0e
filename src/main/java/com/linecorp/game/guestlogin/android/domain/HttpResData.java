/*
 * Holds one HTTP response as plain mutable fields: cookies and headers as name-to-value maps, body
 * text, status code and a time value, filled through setters and read through getters.
 */
package com.linecorp.game.guestlogin.android.domain;

import java.util.Map;

public class HttpResData
{
    public Map<String, String> cookie;
    public Map<String, String> header;
    public String    resBody;
    public int resCode;
    public long resTime;

    public Map<String, String> getCookie()
    {
        return cookie;
    }

    public Map<String, String> getHeader()
    {
        return header;
    }

    public String getResBody()
    {
        return resBody;
    }

    public int getResCode()
    {
        return resCode;
    }

    public long getResTime()
    {
        return resTime;
    }

    /**
     * Keeps the caller's map reference rather than a copy, so later changes to that map show
     * through getCookie; setHeader does the same.
     */
    public void setCookie(Map<String, String> cookies)
    {
        cookie = cookies;
    }

    public void setHeader(Map<String, String> headers)
    {
        header = headers;
    }

    public void setResBody(String body)
    {
        resBody = body;
    }

    public void setResCode(int code)
    {
        resCode = code;
    }

    public void setResTime(long time)
    {
        resTime = time;
    }
}
