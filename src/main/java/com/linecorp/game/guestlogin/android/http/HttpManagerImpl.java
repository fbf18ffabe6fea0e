/*
 * Sends one HTTP request through Apache HttpClient and packs the result into an HttpResData with a
 * status code, a body text and a completion time. httpCallWithPOST turns the caller's header and
 * parameter maps into name-value lists and works out the timeouts. requestHttpClient then picks a
 * plain or HTTPS client, has getHttpMethod build the request, and reads the reply with
 * convertStreamToString. Each call makes a fresh client and shuts its connection manager down at
 * the end, so no connection is shared between calls.
 */
package com.linecorp.game.guestlogin.android.http;

import com.linecorp.game.guestlogin.android.domain.HttpReqParams;
import com.linecorp.game.guestlogin.android.domain.HttpResData;
import com.linecorp.game.guestlogin.android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP 송수신을  위한 유틸리티 구현 클래스
 */
public class HttpManagerImpl implements HttpManager {
    
    private static final String TAG = HttpManagerImpl.class.getName();

    /**
     * In this class only POST is ever passed in. Through getHttpMethod, GET and DELETE carry
     * neither headers nor a body, and PUT carries a body but no headers.
     */
    private enum Method {
        GET, POST, PUT, DELETE
    }

    private static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * These are the defaults used when the caller passes a timeout of 0: 10 s to connect and 20 s
     * waiting for data.
     */
    private static final int CONNECTION_TIMEOUT_MILLISEC = 10000; 
    private static final int SOCKET_TIMEOUT_MILLISEC = 20000;
    
    /**
     * Reads the stream line by line and rejoins the lines with \n, so \r\n endings become \n and a
     * final newline is added even if the stream had none. Bytes are decoded with the platform
     * default charset, not DEFAULT_CHARSET. A null stream gives null. On a read error the method
     * logs and returns whatever was read before the failure. A non-null stream is closed here in
     * every case.
     */
    private static String convertStreamToString(InputStream is) {
        Log.d(TAG, "is called.");
        if (is == null) {
            Log.e(TAG, "InputStream is null.");
            return null;
        }
        StringBuffer sb = new StringBuffer();
        String line = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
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
        return sb.toString();
    }
    
    /**
     * Socket factory for https that passes all work to the stock SSLSocketFactory. Before layering
     * TLS over an existing socket, it first writes the requested host name into that socket's
     * InetAddress.
     */
    private static class FixedSSLSocketFactory implements LayeredSocketFactory {
        private static volatile FixedSSLSocketFactory fixedSSLFactory; 
        protected final SSLSocketFactory delegate = SSLSocketFactory.getSocketFactory();
        
        /**
         * Returns one shared instance, created on the first call.
         */
        public static FixedSSLSocketFactory getInstance() {
            if(fixedSSLFactory == null) {
                fixedSSLFactory = new FixedSSLSocketFactory();
            }
            return fixedSSLFactory;
        }
        
        public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
            return this.delegate.connectSocket(sock, host, port, localAddress, localPort, params);
        }
        public Socket createSocket() throws IOException {
            return this.delegate.createSocket();
        }
        /**
         * Injects the host name before the delegate layers TLS on the already connected socket.
         */
        public Socket createSocket(Socket sock, String host, int port, boolean autoClose) throws IOException {
            injectHostname(sock, host);
            return this.delegate.createSocket(sock, host, port, autoClose);
        }
        public boolean isSecure(Socket sock) throws IllegalArgumentException {
            return this.delegate.isSecure(sock);
        }

        /**
         * Uses reflection to set the private hostName field of the socket's InetAddress to the
         * requested host. Any exception, such as the field not existing on this runtime, is
         * swallowed, and the socket is then used unchanged.
         */
        protected void injectHostname(Socket sock, String host) {
            try {
            Field field = InetAddress.class.getDeclaredField("hostName");
            field.setAccessible(true);
            field.set(sock.getInetAddress(), host);
            } catch (Exception e) {

            }
        }
    }
    
    /**
     * Builds a client with the default connection handling and only the two timeouts set.
     */
    private static HttpClient getDefaultHttpClient(int connectionTimeout, int socketTimeout) {
        Log.d(TAG, "is called.");
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
        HttpConnectionParams.setSoTimeout(params, socketTimeout);
        DefaultHttpClient client = new DefaultHttpClient(params);
        return client;
    }
    
    /**
     * Builds a client over a single-connection manager whose scheme registry holds only https on
     * port 443, served by FixedSSLSocketFactory.
     */
    private static HttpClient getFixedSSLHttpClient(String url, int connectionTimeout, int socketTimeout) {
        Log.d(TAG, "is called.");
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
        HttpConnectionParams.setSoTimeout(params, socketTimeout);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("https", FixedSSLSocketFactory.getInstance(), 443));
        SingleClientConnManager scm = new SingleClientConnManager(params, schemeRegistry);
        HttpClient client = new DefaultHttpClient(scm, params);
        return client;
    }
    
    /**
     * For POST and PUT, the form entity from requestData is set first and is then replaced by body
     * when body is non-null, so with both present only body is sent. A null requestData leaves no
     * form entity, while an empty list still sets an empty one. Headers are added only for POST,
     * and null or empty header lists are skipped.
     */
    private static HttpRequestBase getHttpMethod(String url,
                                                 Method method, 
                                                 List<NameValuePair> headerData, 
                                                 List<NameValuePair> requestData,
                                                 String body) throws UnsupportedEncodingException {
        Log.d(TAG, "is called.");
        HttpRequestBase httpMethod = null;
        switch (method) {
            case POST:
                HttpPost httpPost = new HttpPost(url);
                httpMethod = httpPost;
                if (headerData != null && !headerData.isEmpty()) {
                    for (NameValuePair nv: headerData) {
                        httpPost.addHeader(nv.getName(), nv.getValue());
                    }
                    Log.d(TAG, "addHeader finished.");
                }
                if (requestData != null) {
                    httpPost.setEntity(new UrlEncodedFormEntity(requestData,DEFAULT_CHARSET));
                    Log.d(TAG, "requestData is set. setEntity()");
                }
                if (body != null) {
                    httpPost.setEntity(new StringEntity(body, DEFAULT_CHARSET));
                    Log.d(TAG, "body is set. setEntity()");
                }
                break;
            case GET:
                httpMethod = new HttpGet(url);
                break;
            case PUT:
                HttpPut httpPut = new HttpPut(url);
                httpMethod = httpPut;
                if (requestData != null) {
                    httpPut.setEntity(new UrlEncodedFormEntity(requestData,DEFAULT_CHARSET));
                }
                if (body != null) {
                    httpPut.setEntity(new StringEntity(body, DEFAULT_CHARSET));
                }
                break;
            case DELETE:
                httpMethod = new HttpDelete(url);
                break;
        }
        Log.d(TAG, "is finished.");
        return httpMethod;
    }
    
    /**
     * Exceptions raised while building, sending or reading are caught and returned as data rather
     * than thrown. Any status other than 200 is turned into an HttpException and handled by the
     * catch. For example, a 404 reply yields resCode 404 and resBody
     * "org.apache.http.HttpException: 404". resTime is the completion time in epoch milliseconds
     * on both paths.
     */
    private static HttpResData requestHttpClient(String url,
                                                 Method method,
                                                 List<NameValuePair> headerData, 
                                                 List<NameValuePair> requestData,
                                                 String body,
                                                 int connectionTimeout, 
                                                 int socketTimeout,
                                                 boolean isHttps) {
        Log.d(TAG, "is called. " +
                "url:" + url + ", " +
                "method:" + method + ", " +
                "headerData:" + headerData + ", " +
                "requestData:" + requestData + ", " +
                "body:" + body + ", " +
                "connectionTimeout:" + connectionTimeout + ", " + 
                "socketTimeout:" + socketTimeout + ", " +
                "ssl:" + isHttps);
        HttpResData httpRes = new HttpResData();
        // The value stays -1 when no status line was received, such as after a connect timeout.
        int statusCode = -1;
        InputStream entityStream = null; 
        HttpClient httpClient = null;
        try {
            if(isHttps) {
                httpClient = getFixedSSLHttpClient(url, connectionTimeout, socketTimeout);
            }
            else {
                httpClient = getDefaultHttpClient(connectionTimeout, socketTimeout);
            }
            // getHttpMethod runs inside the try, so an encoding failure while building the entity
            // is also reported through the catch.
            HttpResponse resp = 
                httpClient.execute(getHttpMethod(url, method, headerData, requestData, body));
            statusCode = resp.getStatusLine().getStatusCode();
            Log.d(TAG, "StatusCode:[" + statusCode + "]");
            if (statusCode != HttpStatus.SC_OK) {
                throw new HttpException(String.valueOf(statusCode));
            }
            // Only 200 replies reach this point. The body is read in full before the connection
            // manager is shut down in finally.
            entityStream = resp.getEntity().getContent();
            String responseMsg = convertStreamToString(entityStream);
            Log.d(TAG, "Result of convertion: [" + responseMsg + "]");
            httpRes.setResCode(statusCode);
            httpRes.setResBody(responseMsg);
            httpRes.setResTime(System.currentTimeMillis());

        } catch (Exception e) {
            httpRes.setResCode(statusCode);
            httpRes.setResBody(e.toString());
            httpRes.setResTime(System.currentTimeMillis());
            Log.d(TAG, "Fail Status:[" + statusCode + "]["+ e.toString() +"]");
        } finally {
            // Shutting down the connection manager releases the connection. It runs on both paths,
            // after success and after failure.
            try {
                if (entityStream != null) {
                    entityStream.close();
                }
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
                Log.d(TAG, "End of HTTP CALL");
            } catch (IOException e) {
                Log.e(TAG, "Fail to close the objects", e);
            }
        }
        return httpRes;
    }
    
    /**
     * A timeout of 0 selects the defaults. Any other value is taken as seconds and used for both
     * timeouts: for example, 5 gives 5000 ms to connect and 5000 ms to read. reqData must be
     * non-null, because its getters are called without a check.
     */
    @Override
    public HttpResData httpCallWithPOST(String url,
                                        boolean ssl,
                                        int timeout,
                                        HttpReqParams reqData) {
        Log.d(TAG, "is called. " +
                "url:" + url + ", " +
                "ssl:" + ssl + ", " +
                "timeout:" + timeout);
        Log.d(TAG, 
                "headers:" + reqData.getHeaders() + ", " +
                "params:" + reqData.getParams());
        // Null maps become null lists, which getHttpMethod treats as absent. The list order
        // follows the map's iteration order.
        List<NameValuePair> headers = null;
        if (reqData.getHeaders() != null) {
            headers = new ArrayList<NameValuePair>();
            for(Map.Entry<String, String> header: reqData.getHeaders().entrySet()) {
                headers.add(new BasicNameValuePair(
                        header.getKey(), 
                        header.getValue()));
            }
        }
        else {
            Log.d(TAG, "headers field is empty");
        }
        List<NameValuePair> params = null;
        if (reqData.getParams() != null) {
            params = new ArrayList<NameValuePair>();
            for(Map.Entry<String, String> parameter: reqData.getParams().entrySet()){
                params.add(new BasicNameValuePair(
                        parameter.getKey(), 
                        parameter.getValue()));
            }
        }
        else {
            Log.d(TAG, "params field is empty");
        }
        int connectionTimeout = 0;
        int socketTimeout = 0;
        if (timeout == 0) {
            connectionTimeout = CONNECTION_TIMEOUT_MILLISEC;
            socketTimeout = SOCKET_TIMEOUT_MILLISEC;
        }
        else {
            connectionTimeout = timeout * 1000; 
            socketTimeout = timeout * 1000;
        }
        // reqData.getEntity() becomes the raw body and, when non-null, overrides the form
        // parameters.
        return requestHttpClient(
                     url,
                     Method.POST,
                     headers,
                     params,
                     reqData.getEntity(),
                     connectionTimeout,
                     socketTimeout,
                     ssl);
    }
}
