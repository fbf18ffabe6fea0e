/*
 * Runs one request with an Apache client supplied by HttpClientImplApacheHttpClient. It checks
 * connectivity, then builds the URL from reqUrl, using the scheme chosen by isHttps and adding
 * params as encoded query parameters. It sends GET when there is no body and POST otherwise,
 * whatever reqMethod says. The callback receives the entity stream, gzip-wrapped when the response
 * says so, or an error code. On every path past the connectivity check, the connection manager is
 * shut down after the callback returns.
 */
package com.linecorp.common.android.growthy.httpclient;

import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.common.android.growthy.NetworkReachability;
import com.linecorp.common.android.growthy.httpclient.apachehttpclientwrap.HttpClientWrap;

import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientThreadApacheHttpClient extends AbstractHttpClientThread {
	/**
	 * run reads these fields, not the base-class fields of the same names.
	 */
	public String reqMethod;
	public boolean isHttps;
	public String reqUrl;
	public Map<String, String> param;
	public Map<String, String> prop;
	public String requestBody;
	public HttpClient.Response callback;
	public HttpClientWrap httpClientWrap = null;
	
	public HttpClientThreadApacheHttpClient(String reqMethod, boolean isHttps, String reqUrl, Map<String, String> params, Map<String, String> props, String body, HttpClient.Response res, HttpClientWrap hct) {
		this.reqMethod = reqMethod;
		this.isHttps = isHttps;
		this.reqUrl = reqUrl;
		this.param = params;
		this.prop = props;
		this.requestBody = body;
		this.callback = res;
		this.httpClientWrap = hct;
	}

	/**
	 * True when the Content-Encoding header contains "gzip" anywhere, so "x-gzip" also matches;
	 * run only calls this once it has checked that the entity is non-null.
	 */
	private boolean isGZipHttpResponse(HttpResponse response) {
		Header contentEncodingHeader = response.getEntity().getContentEncoding();
		if (contentEncodingHeader == null) {
			return false;
		}
		String contentEncoding = contentEncodingHeader.getValue();

		return !TextUtils.isEmpty(contentEncoding) && contentEncoding.contains("gzip");
	}
	
	@Override
	public void run() {
		if(!NetworkReachability.isNetworkConnected()) {
			callback.onResponse(null, HTTPConstants.ERROR_NETWORK_UNREACHABLE, null);
			return;
		}
		// HttpClientWrap is usable as a DefaultHttpClient, so execute and the connection manager
		// come from it.
		DefaultHttpClient httpClient = httpClientWrap;
		HttpUriRequest request = null;
		HttpResponse response = null;

		Uri.Builder uriBuilder = new Uri.Builder();
		if (isHttps) {
			uriBuilder.scheme(prefixHttps);
			if (!reqUrl.startsWith(prefixHttps + schemeSeparater)) {
				uriBuilder.encodedAuthority(reqUrl);
			} else {
				uriBuilder.encodedAuthority(reqUrl.substring((prefixHttps + schemeSeparater).length()));
			}
		} else {
			uriBuilder.scheme(prefixHttp);
			if (!reqUrl.startsWith(prefixHttp + schemeSeparater)) {
				uriBuilder.encodedAuthority(reqUrl);
			} else {
				uriBuilder.encodedAuthority(reqUrl.substring((prefixHttp + schemeSeparater).length()));
			}
		}

		if(param != null) {
			for(Iterator<String> it = param.keySet().iterator(); it.hasNext(); ) {
				String key = it.next();
				// appendQueryParameter encodes both the key and the value.
				uriBuilder.appendQueryParameter(key, param.get(key));
			}
		}

		try {
			if(requestBody == null) {
				// The method is chosen by whether a body is present; reqMethod is not consulted.
				request = new HttpGet(uriBuilder.build().toString());
			} else {
				request = new HttpPost(uriBuilder.build().toString());
				StringEntity bodyEntity = new StringEntity(requestBody, "UTF-8");
				((HttpPost)request).setEntity(bodyEntity);
			}

			// NOTE : 기본적으로 디코딩을 지원하는 경우 GZIP으로 디코딩된 응답을 받습니다.
			request.setHeader("Accept-Encoding", "gzip, deflate");
			
			// setHeader replaces an earlier header of the same name, so a caller's Accept-Encoding
			// entry overrides the default.
			if(prop != null) {
				for(Iterator<String> it = prop.keySet().iterator(); it.hasNext(); ) {
					String key = it.next();
					request.setHeader(key, prop.get(key));
				}
			}

			response = httpClient.execute(request);
		} catch(Exception e) {
			// 오류 발생
			callback.onResponse(null, -1, e);
			// Any exception from building or executing the request gives status -1 with that
			// exception.
			httpClient.getConnectionManager().shutdown();
			return;
		} catch(Throwable t) {
			callback.onResponse(null, -1, null);
			httpClient.getConnectionManager().shutdown();
			// Errors are reported as -1 with no exception, then rethrown to the pool thread after
			// the shutdown.
			throw t;
		}

		// A missing response or status line also yields -1.
		if (response == null || response.getStatusLine() == null) {
			callback.onResponse(null, -1, null);
		} else {
			// Without an entity, only the status code is reported.
			if (response.getEntity() == null) {
				callback.onResponse(null, response.getStatusLine().getStatusCode(), null);
			} else {
				try {
					if (isGZipHttpResponse(response)) {
						callback.onResponse(new GZIPInputStream(response.getEntity().getContent()), 
														response.getStatusLine().getStatusCode(), null);
					}
					else {
						callback.onResponse(response.getEntity().getContent(), 
														response.getStatusLine().getStatusCode(), null);
					}
				} catch(Exception ex) {
					// If opening the content or reading the gzip header fails, the real status is
					// still reported, together with that exception.
					callback.onResponse(null, response.getStatusLine().getStatusCode(), ex);
				}
			}
		}
		// Connections are closed once the callback returns, so the callback must finish reading
		// the stream before it returns.
		httpClient.getConnectionManager().shutdown();
	}

}
