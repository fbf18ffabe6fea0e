/*
 * Runs one request through HttpURLConnection, using reqMethod, the timeouts and any headers held
 * in its fields. It builds the URL by appending params as a raw query and adding a scheme when
 * reqUrl lacks one. After connecting, it writes the body and then reads the status and the
 * response stream. The callback runs from finally and the connection is disconnected right after,
 * so the callback must consume the stream before returning. When the device is offline, it reports
 * ERROR_NETWORK_UNREACHABLE and never connects.
 */
package com.linecorp.common.android.growthy.httpclient;

import com.linecorp.common.android.growthy.NetworkReachability;
import com.linecorp.game.commons.android.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpClientThreadHttpUrlConnection extends AbstractHttpClientThread {
	public static final String TAG = HttpClientThreadHttpUrlConnection.class.getName();
	/**
	 * Applied only when it is non-null and the connection is HTTPS;
	 * HttpClientImplHttpUrlConnection passes null, so the default factory is used.
	 */
	public SSLSocketFactory sslSocketFactory;
	public HttpClientThreadHttpUrlConnection(String reqMethod, boolean isHttps, String reqUrl, Map<String, String> params, Map<String, String> props, 
			String body, HttpClient.Response res, int connTO, int soTO, SSLSocketFactory sf) {
		this.reqMethod = reqMethod;
		this.isHttps = isHttps;
		this.reqUrl = reqUrl;
		this.param = params;
		this.prop = props;
		this.requestBody = body;
		this.callback = res;
		this.connectionTimerMillis = connTO;
		this.readTimerMillis = soTO;
		this.sslSocketFactory = sf;
	}
	
	@Override
	public void run() {
		if(!NetworkReachability.isNetworkConnected()) {
			Log.e(TAG, "Netework is off-line");
			callback.onResponse(null, HTTPConstants.ERROR_NETWORK_UNREACHABLE, null);
			return;
		}
		InputStream resultStream = null;
		HttpURLConnection con = null;
		// Stays MIN_VALUE when getResponseCode throws an IOException whose message does not
		// mention an authentication challenge.
		int statusCode = Integer.MIN_VALUE;
		Exception ex = null;
		try {
			StringBuffer url = new StringBuffer();
			// Params are appended unencoded. For example, reqUrl "h/p" with {a=1,b=2} gives
			// "h/p?a=1&b=2". A null or empty map gives reqUrl alone.
			if(param != null && !param.isEmpty()) {
				for(Iterator<String> it = param.keySet().iterator(); it.hasNext(); ) {
					String key = it.next();
					url.append((url.length() != 0) ? ("&") : ((reqUrl) + ("?")));
					url.append(key + "=");
					url.append(param.get(key));
				}
			} else {
				url.append(reqUrl);
			}
			
			if(isHttps) {
				if(!reqUrl.startsWith(prefixHttps)) {	// URL에 https://가 없을 경우
					url.insert(0, schemeSeparater);
					url.insert(0, prefixHttps);
				}
			} else {
				if(!reqUrl.startsWith(prefixHttp)) {	// URL에 http://가 없을 경우
					url.insert(0, schemeSeparater);
					url.insert(0, prefixHttp);
				}
			}
			
			con = (HttpURLConnection) new URL(url.toString()).openConnection();
			if(sslSocketFactory != null && con instanceof HttpsURLConnection) {
				((HttpsURLConnection) con).setSSLSocketFactory(sslSocketFactory);
			}
			con.setUseCaches(false);
			// An unsupported method name throws here and ends up as ERROR_CLIENT_INTERNAL.
			con.setRequestMethod(reqMethod);
			con.setConnectTimeout(connectionTimerMillis);
			con.setReadTimeout(readTimerMillis);
			
			if(requestBody != null) {
				// Must be set before getOutputStream is called below, which would otherwise fail.
				con.setDoOutput(true);
			}
			
			if(prop != null) {
				for(Iterator<String> it = prop.keySet().iterator(); it.hasNext(); ) {
					String key = it.next();
					con.setRequestProperty(key, prop.get(key));
				}
			}

			con.setDoInput(true);
			
			Log.d(TAG, "URL " + con.getURL().toString());
			Log.d(TAG, "UseCaches " + con.getUseCaches());
			Log.d(TAG, "RequestMethod " + con.getRequestMethod());
			Log.d(TAG, "RequestBody " + requestBody);
			Log.d(TAG, "ConnectTimeout " + con.getConnectTimeout());
			Log.d(TAG, "DoOutput " + con.getDoOutput());
			Log.d(TAG, "RequestProperties.size() " + con.getRequestProperties().size());
			Log.d(TAG, "RequestProperties : " + con.getRequestProperties());

			con.connect();

			if(requestBody != null) {
				BufferedOutputStream bos = new BufferedOutputStream( con.getOutputStream());
				// getBytes uses the platform default charset, not a charset named in the headers.
				bos.write(requestBody.getBytes());
				bos.flush();
			}
			
			try {
				// Reading the status completes the request, so it must come after the body has
				// been written.
				statusCode = con.getResponseCode();
				resultStream = con.getInputStream();

				// Check server response...
				if(con.getContentEncoding() != null) {
					// Only an exact "gzip", ignoring case, is unwrapped; other encodings are
					// passed through as received.
					if (con.getContentEncoding().equalsIgnoreCase("gzip")) {
						// 응답메시지를 GZIPInputStream으로 감싸줌
						resultStream = new GZIPInputStream(resultStream);
					}
				}
			} catch (IOException e) {
				if (e.getMessage() != null && e.getMessage().contains("authentication challenge")) {
					// A message that mentions an authentication challenge is reported as 401; in
					// every other case statusCode keeps whatever was already set.
					statusCode = 401;
				}
				Log.e(TAG," catch. IOException e:"+e.toString());
				if (resultStream != null) {
					resultStream.close();
				}
				// For error statuses the body comes from the error stream, which may be null; the
				// exception is not passed to the callback.
				resultStream = con.getErrorStream();
			}
		} catch (Exception e) {
			// Outer failures, such as a malformed URL or a failed connect or write, report
			// ERROR_CLIENT_INTERNAL together with the exception.
			statusCode = HTTPConstants.ERROR_CLIENT_INTERNAL;
			ex = e;
			Log.e(TAG,"exception:"+e.toString());
		} finally {
			callback.onResponse(resultStream, statusCode, ex);
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
