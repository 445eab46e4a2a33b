/*
 * Base for requests whose response text is both cached and parsed: parseNetworkResponse decodes
 * the body with the charset named in the response headers, or UTF-8 when none is given. It hands
 * the text to an optional CacheWriter under the request's cache key, then lets the subclass
 * parseResponse turn it into the result. Headers and the writer are set before the request runs,
 * and the success callback is dropped when the request finishes.
 */
package com.bugtags.library.obfuscated;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class CacheableRequest<T> extends Request<T> {
	protected NetworkResponse.ResultCallback<T> listener; //解析好的回调

	public void setCacheWriter(CacheWriter cacheWriter) {
		this.cacheWriter = cacheWriter;
	}

	/**
	 * A null value removes the header instead of storing null.
	 */
	public void setHeader(String key,String value){
		if (value==null)
			headers.remove(key);
		else
			headers.put(key,value);
	}

	interface CacheWriter{
		void putCache(String key,String s);
	}

	HashMap<String,String> headers=new HashMap<String,String>();

	private CacheableRequest.CacheWriter cacheWriter;

	public CacheableRequest(int method, String url, NetworkResponse.ResultCallback<T> listener, NetworkResponse.ErrorCallback errorListener){
		super(method,url,errorListener);
		this.listener=listener;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	protected abstract NetworkResponse<T> parseResponse(String s);
	
	@Override
	protected NetworkResponse<T> parseNetworkResponse(RawNetworkResponse response) {
		try {
			// An unsupported charset name yields an error response and skips the cache write.
			String charset= HttpHeaderUtils.parseCharset(response.headers,"utf-8");
			String s = new String(response.data,charset);
			if (cacheWriter!=null){
				cacheWriter.putCache(getCacheKey(),s);
			}
			return parseResponse(s);
		} catch (UnsupportedEncodingException e) {
			return NetworkResponse.error(new ApiException("parse", e));
		}
	}

	@Override
	protected void onFinish() {
		super.onFinish();
		//set null to release object
		this.listener = null;
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onSuccess(response);
	}
}
