/*
 * Runs one blocking HTTP or HTTPS request over HttpURLConnection and packs the outcome into a
 * Response. The constructor copies every request setting into fields. call() then normalizes the
 * URL, appends query parameters, configures and opens the connection, writes any body, and reads
 * the status, headers and body. Exceptions from these steps are recorded in the Response with a
 * client-error code instead of being thrown, and the finally block builds the result and
 * disconnects.
 */
package com.linecorp.game.network.android.http;

import android.net.Uri;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.common.collect.ImmutableMap;
import com.linecorp.game.network.android.constant.Constants;
import com.linecorp.game.network.android.http.domain.HttpResData;
import com.linecorp.game.network.android.http.domain.Response;

import javax.annotation.Nullable;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpClientThreadHttpUrlConnection extends AbstractHttpClientThread<Response> {
    /**
     * Logging tag holding the fully qualified class name; it is set in a static block so the name
     * is checked for null once, at class load.
     */
    public static final String TAG;

    static {
        String name = HttpClientThreadHttpUrlConnection.class.getName();
        LGEnsure.assertNotNull(name);
        TAG = name;
    }

    /**
     * Optional TLS socket factory; it is applied only when the opened connection is an
     * HttpsURLConnection and is ignored otherwise.
     */
    @Nullable public SSLSocketFactory sslSocketFactory;

    public HttpClientThreadHttpUrlConnection(String reqMethod,
                                             boolean isHttps,
                                             String reqUrl,
                                             String transactionId,
                                             Map<String, String> param,
                                             Map<String, String> header,
                                             @Nullable String requestBody,
                                             long connectionTimerMillis,
                                             long readTimerMillis,
                                             @Nullable SSLSocketFactory sslSocketFactory) {
        this.reqMethod = reqMethod;
        this.isHttps = isHttps;
        this.reqUrl = reqUrl;
        this.txid = transactionId;
        this.param = param;
        this.header = header;
        this.requestBody = requestBody;
        this.connectionTimerMillis = connectionTimerMillis;
        this.readTimerMillis = readTimerMillis;
        this.sslSocketFactory = sslSocketFactory;
    }

    /**
     * Performs the request synchronously on the calling thread. Every Exception from the request
     * steps is caught, so a failure shows up in the Response's code and exception fields.
     */
    @Override
    public Response call() {
        @SuppressWarnings("resource")
        InputStream dataStream = null;
        Map<String, List<String>> responseHeader = ImmutableMap.of();
        // Long.MIN_VALUE marks that no status was obtained. It survives only if getResponseCode
        // itself throws an IOException whose message lacks "authentication challenge".
        long resCode = Long.MIN_VALUE;
        HttpURLConnection connection = null;
        Exception exception = null;
        StringBuffer url;
        String urlPath;
        Response result;

        try {
            urlPath = reqUrl;
            Log.i(TAG, "reqUrl:" + reqUrl);
            // A null URL becomes an empty string, which then fails URL parsing and so ends as
            // ERROR_CLIENT_INTERNAL.
            if (urlPath == null) {
                Log.e(TAG, "request url is null!");
                urlPath = "";
            } else {
                if (isHttps) {
                    if (!urlPath.startsWith("https")) {
                        if (urlPath.startsWith("http://")) {
                            urlPath = "https://" + urlPath.substring("http://".length());
                        } else {
                            urlPath = "https://" + urlPath;
                        }
                    }
                    if (urlPath.contains(":11000")) {
                        urlPath = urlPath.replace(":11000", "");
                    }
                } else {
                    if (!urlPath.startsWith("http")) {
                        if (urlPath.startsWith("https://")) {
                            urlPath = "http://" + urlPath.substring("https://".length());
                        } else {
                            urlPath = "http://" + urlPath;
                        }
                    }
                }
                Log.i(TAG, "sendUrl:" + urlPath);
            }

            url = new StringBuffer();
            // Parameters are appended in the map's iteration order, and keys and values are
            // percent-encoded. The first key adds the path and "?", and later keys add "&", e.g.
            // {a=1, b=x y} gives "path?a=1&b=x%20y". With no parameters the path is used alone.
            if (!param.isEmpty()) {
                for (String key : param.keySet()) {
                    url.append(url.length() == 0 ? urlPath + "?" : "&");
                    url.append(Uri.encode(key) + "=");
                    url.append(Uri.encode(param.get(key)));
                }
            } else {
                url.append(urlPath);
            }

            URL requestUrl;
            try {
                requestUrl = new URL(url.toString());
            } catch (MalformedURLException e) {
                Log.e(TAG, "url: ", e);
                throw e;
            }

            connection = (HttpURLConnection) requestUrl.openConnection();
            if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
            }
            connection.setUseCaches(false);
            connection.setRequestMethod(this.reqMethod);
            // Timeouts are narrowed from long to int, so values above Integer.MAX_VALUE do not
            // keep their meaning; for HttpURLConnection a value of 0 means no timeout.
            connection.setConnectTimeout((int) connectionTimerMillis);
            connection.setReadTimeout((int) readTimerMillis);

            // Output must be enabled before connect() so that the body can be written after
            // connecting.
            if (requestBody != null) {
                connection.setDoOutput(true);
            }

            if (header != null) {
                Log.d(TAG, "check! header" + header);
                for (String key : header.keySet()) {
                    connection.setRequestProperty(key, header.get(key));
                }
            }

            connection.setDoInput(true);
            Log.d(TAG, "URL " + urlPath);
            Log.d(TAG, "UseCaches " + connection.getUseCaches());
            Log.d(TAG, "RequestMethod " + connection.getRequestMethod());
            Log.d(TAG, "ConnectTimeout " + connection.getConnectTimeout());
            Log.d(TAG, "DoOutput " + connection.getDoOutput());
            Log.d(TAG, "RequestProperties.size() " + connection.getRequestProperties().size());

            // connect() comes after all request properties are set, because they cannot be changed
            // once the connection is made.
            connection.connect();

            if (requestBody != null) {
                // The body is encoded with the platform default charset.
                BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());
                out.write(requestBody.getBytes());
                out.flush();
                out.close();
            }

            try {
                // getInputStream() throws an IOException for error statuses, and the catch below
                // then reads the error stream instead.
                resCode = connection.getResponseCode();
                //					noinspection resource
                dataStream = connection.getInputStream();
                // With a gzip Content-Encoding the stream is wrapped for decompression; any other
                // encoding is passed through raw.
                if (connection.getContentEncoding() != null &&
                        connection.getContentEncoding().equalsIgnoreCase("gzip")) {
                    dataStream = new GZIPInputStream(dataStream);
                }
                responseHeader = connection.getHeaderFields();
                Log.d(TAG, " success. data:" + dataStream);
            } catch (IOException error) {
                // An IOException whose message mentions an authentication challenge is reported as
                // status 401.
                if (error.getMessage() != null && error.getMessage().contains("authentication challenge")) {
                    resCode = 401;
                }
                Log.e(TAG, " catch. IOException e:" + error.toString());
                // Closes a stream assigned before the failure, e.g. the raw stream when the gzip
                // wrapper fails, before replacing it with the error stream, which may be null.
                if (dataStream != null) {
                    dataStream.close();
                }
                //					noinspection resource
                dataStream = connection.getErrorStream();
            }

        } catch (Exception e) {
            Log.e(TAG, " catch. e:" + e.toString());
            exception = e;
            resCode = Constants.ERROR_CLIENT_INTERNAL;

        } finally {
            Log.d(TAG, " finally. resCode:" + resCode);

            // The body is read from whichever stream is set, or left empty if none is. This
            // happens before disconnect(), so the stream is still usable. A null txid becomes an
            // empty string.
            result = Response
                    .create(LGEnsure.notNull(txid, ""),
                            HttpResData.create(
                                    responseHeader,
                                    dataStream == null ? "" : convertStreamToString(dataStream)),
                            resCode,
                            exception);

            if (connection != null) {
                Log.d(TAG, " end:" + reqUrl);
                connection.disconnect();
            }
        }
        return result;
    }
}
