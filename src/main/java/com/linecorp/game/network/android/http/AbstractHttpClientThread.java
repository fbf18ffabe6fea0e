/*
 * Holds the settings a concrete HTTP worker reads when run as a Callable: method, URL, scheme
 * choice, headers, params, body, timeouts and txid, all as public fields a subclass fills before
 * call produces its result of type V. convertStreamToString turns a response stream into text by
 * reading it line by line and then closing it.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;

import javax.annotation.Nullable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * HTTP 통신을 위한 쓰레드의 기본 구현 클래스.
 */
abstract public class AbstractHttpClientThread<V> implements Callable<V> {
    public static final String TAG = AbstractHttpClientThread.class.getName();

    public static final String prefixHttp = "http";
    public static final String prefixHttps = "https";
    public static final String schemeSeparater = "://";
    public static final String clientPort = ":11000";

    @Nullable public String requestBody;
    @Nullable public String reqMethod;
    @Nullable public String reqUrl;
    @Nullable public Map<String, String> header;
    @Nullable public Map<String, String> param;

    public long connectionTimerMillis;
    public long readTimerMillis;
    public boolean isHttps;
    @Nullable public String txid;

    @Override
    @Nullable abstract public V call();

    /**
     * Each line, the last included, gets a trailing newline, so a stream holding "a" and "b" on
     * two lines yields "a\nb\n". A read error is logged and the text read so far is still
     * returned, and the stream is closed either way.
     */
    public static String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuffer sb = new StringBuffer();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, e.toString(), e);
            }
        }

        Log.d(TAG, "is finished.");

        return LGEnsure.notNull(sb.toString(), "");
    }

}
