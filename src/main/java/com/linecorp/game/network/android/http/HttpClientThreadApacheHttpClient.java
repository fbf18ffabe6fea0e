/*
 * Carries out one HTTP request as a task and turns the outcome into a Response keyed by txid. call
 * rebuilds the URL with the scheme chosen by isHttps, adds query parameters and headers, and
 * executes the request on the HttpClientWrap it was given. It then reads the body, unzipping it
 * when the reply is gzip encoded. Every outcome, exceptions included, ends in a Response, and the
 * connection manager is shut down afterwards, so each instance and its client serve a single
 * request.
 */
package com.linecorp.game.network.android.http;

import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.constant.Constants;
import com.linecorp.game.network.android.http.apachewrap.HttpClientWrap;
import com.linecorp.game.network.android.http.domain.HttpResData;
import com.linecorp.game.network.android.http.domain.Response;

import e.a.a_2;

import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class HttpClientThreadApacheHttpClient extends AbstractHttpClientThread<Response> {
	private static final String TAG;

	static {
		String name = HttpClientThreadApacheHttpClient.class.getName();
		LGEnsure.assertNotNull(name);
		TAG = name;
	}

	private final String reqMethod;
	private final boolean isHttps;
	private final String reqUrl;
	private final String txid;
	private final Map<String, String> param;
	private final Map<String, String> header;
	@a_2
	private String requestBody;

	private final HttpClientWrap httpClientWrap;
	


	public HttpClientThreadApacheHttpClient(String reqMethod, boolean isHttps, String reqUrl,
			String txid, Map<String, String> param,
			Map<String, String> header, @a_2 String requestBody,
			HttpClientWrap httpClientWrap) {
		super();
		
		this.reqMethod = reqMethod;
		this.isHttps = isHttps;
		this.reqUrl = reqUrl;
		this.txid = txid;
		this.param = param;
		this.header = header;
		this.requestBody = requestBody;
		this.httpClientWrap = httpClientWrap;
	}

	/**
	 * Returns true when the Content-Encoding value contains "gzip" anywhere, so "x-gzip" also
	 * matches. It is called only after the entity is known to be non-null.
	 */
	private boolean isGZipHttpResponse(HttpResponse response)
	{
		boolean isGZip = false;
	    final Header contentEncoding = response.getEntity().getContentEncoding();
    	Log.d(TAG, "isGZipHttpResponse[0]. header:"+contentEncoding);  
	    if (contentEncoding == null) {
	    	return isGZip;
	    }
	    
	    final String headerValue = contentEncoding.getValue();
	    
	    Log.d(TAG, "isGZipHttpResponse[1]. value:"+headerValue);  
	    
	    if (!TextUtils.isEmpty(headerValue)) {
	    	if (headerValue.contains("gzip")) {
	    		isGZip = true;
	    	}
	    }
	    
	    return isGZip;
	}

	@a_2
	@Override
	public Response call() {
		HttpClientWrap httpClient = httpClientWrap;
		
		Uri.Builder ub = new Uri.Builder();
		String sendUrl = "";
		if(isHttps)
		{
            ub.scheme("https");
            if ( reqUrl.startsWith("https://")) {
            	sendUrl = reqUrl.substring("https://".length());
            } else if(reqUrl.startsWith("http://")) {
            	sendUrl = reqUrl.substring("http://".length());
            } else {
            	sendUrl = reqUrl;
            }		
            // HTTPS requests drop the explicit :11000 port
            if (sendUrl.contains(":11000")) {
            	sendUrl = sendUrl.replace(":11000", "");
            }
		}
		else
		{
            ub.scheme("http");
            if(reqUrl.startsWith("http://")) {
            	sendUrl = reqUrl.substring("http://".length());
            } else if (reqUrl.startsWith("https://")) {
            	sendUrl = reqUrl.substring("https://".length());
            }else {
            	sendUrl = reqUrl;
            }
		}

		Log.i(TAG, "sendUrl:"+sendUrl);
		// The whole remainder, path included, is set as the authority without further encoding.
		// Query parameters from param are then appended, encoded, for GET and POST alike.
		ub.encodedAuthority(sendUrl);
		
		if(param != null) {
			for (String k: param.keySet()){
				ub.appendQueryParameter(k, param.get(k));				
			}
		} 

		Response response = null;
		HttpResponse res = null;
		try {
			HttpUriRequest request = null;
			// The check is exact and case-sensitive, so anything other than "GET", such as "PUT"
			// or "get", is sent as POST.
			if ("GET".equals(reqMethod)) {
				Log.d(TAG, "check! GET Apache.requestBody"+requestBody+", requestURL:"+ub.build().toString());
				request = new HttpGet(ub.build().toString());
			} else {
				Log.d(TAG, "check! POST Apache.requestBody"+requestBody+", requestURL:"+ub.build().toString());
				request = new HttpPost(ub.build().toString());
				if (requestBody != null) {
					((HttpPost) request).setEntity(new StringEntity(requestBody, "UTF-8"));
				}
			}
			// This header is set before the caller's headers, and setHeader replaces a header of
			// the same name, so a caller header named Accept-Encoding takes precedence.
			request.setHeader("Accept-Encoding", "gzip, deflate");
			if (header != null) {
				Log.d(TAG, "check! header:"+header);
				for (String k: header.keySet()){
					request.setHeader(k, header.get(k));					
				}				
			}

			res = httpClient.execute(request);

			// A missing reply or missing status line is reported as ERROR_CLIENT_INTERNAL with no
			// data.
			if (res == null || res.getStatusLine() == null) {
				Log.d(TAG," 1. NO response:"+res);	
				response = Response.create(txid, null, Constants.ERROR_CLIENT_INTERNAL, null);
			}
			else {
		        // The HTTP status is passed on unchanged, and the body is read whatever the status
		        // is.
		        Long statusCode = Long.valueOf(res.getStatusLine().getStatusCode());
		        HttpResData d = null;

	    	    // Without an entity, the Response has the status code but null data.
	    	    if (res.getEntity() == null) {
	    	    	Log.d(TAG," 2. NO ENTITY! response:"+res);	
	    	    	response = Response.create(txid, d, statusCode, null);
				} else {
			        try {
			        	HttpResData httpData = null;
			        	
		        	    if(isGZipHttpResponse(res))
		        	    {
		        	    	Log.d(TAG," 3. response(GZIPInputStream):"+res.toString());
		        	    	final InputStream l_in = new GZIPInputStream(res.getEntity().getContent());
		        	    	final String body = convertStreamToString(l_in);
		        	    	httpData = HttpResData.create(null, body);	
			        		response = Response.create(txid, httpData, statusCode, null);
		        	    } else {
		        	    	Log.d(TAG," 3.5 response(InputStream):"+res.toString());
		        	    	String bodyString = "";
			        	    final HttpEntity entity = res.getEntity();
		        	    	if(entity != null) {
		        	    		final InputStream is = entity.getContent();
		        	    		if (is != null) {
		        	    			bodyString = convertStreamToString(is);
		        	    		}
						    	
					        }
			        	    httpData = HttpResData.create(null, bodyString);
			        		response = Response.create(txid, httpData, statusCode, null);
		        	    }
			        } catch (Exception e) {
			    	    // A read or decompression failure keeps the status code, attaches the
			    	    // exception and leaves the data null.
			    	    Log.d(TAG," 4 catch.  getContent() error. >>Exception:"+e.toString());
			    		response = Response.create(txid, d, statusCode, e);
			        }
				}
			}
		} catch (Exception e) {
			// Failures in building or executing the request, such as timeouts, are reported as
			// ERROR_CLIENT_INTERNAL with the exception attached.
			Log.d(TAG, "<catch.> =========== Exception:"+e.toString());	
			Log.d(TAG," 1. NO response:"+response);	
			response = Response.create(txid, null, Constants.ERROR_CLIENT_INTERNAL, e);
		} finally {
			Log.d(TAG," run end. response:"+res);	
			// Shutting down here releases the connections on every path, so the wrap serves only
			// this request.
			httpClient.getConnectionManager().shutdown();	
			Log.d(TAG, "finally. end of execute.");	
		}
		
		return response;
	}
	
}
