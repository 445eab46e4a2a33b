/*
 * Base for requests whose body is read as text. parseNetworkResponse decodes the bytes with the
 * charset named in the response headers, falling back to utf-8. It passes the text to the optional
 * ResponseCacheWriter under the cache key, then hands it to the subclass's parseResponse.
 * getHeaders returns the headers set through setHeader.
 */
package com.bugtags.library.obfuscated;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class HeaderRequest<T> extends Request<T>{
       protected NetworkResponse.ResultCallback<T> responseListener;
       HashMap<String,String> headers = new HashMap<String, String>();
      private ResponseCacheWriter cacheWriter;
      public HeaderRequest(int method, String url, NetworkResponse.ResultCallback<T> listener,
              NetworkResponse.ErrorCallback errorListener) {
          super(method, url, errorListener);
          responseListener = listener;
      }

      interface ResponseCacheWriter {
        public void write(String key, String value);
      }

      public void setCacheWriter(ResponseCacheWriter cacheWriter) {
        this.cacheWriter = cacheWriter;
      }

      /**
       * A null value removes the header, so callers can pass values that may be absent.
       */
      public void setHeader(String name, String value) {
          if (value == null) {
              headers.remove(name);
          } else {
              headers.put(name, value);
          }
      }

      @Override
      public Map<String, String> getHeaders() {
          return headers;
      }

      @Override
      protected NetworkResponse<T> parseNetworkResponse(RawNetworkResponse response) {
          try {
              String strResponse = new String(response.data,
                      HttpHeaderUtils.parseCharset(response.headers, "utf-8"));
              if (cacheWriter != null) {
                cacheWriter.write(this.getCacheKey(), strResponse);
              }
              return parseResponse(strResponse);
          } catch (UnsupportedEncodingException e) {
              // A charset in the headers that the platform does not support yields an error result
              // rather than a thrown exception.
              return NetworkResponse.error(new ApiException("parse", e));
          }
      }

      @Override
      protected void onFinish() {
          super.onFinish();
          // Clears the listener, so delivery must happen before onFinish.
          responseListener = null;
      }

      protected abstract NetworkResponse<T> parseResponse(String response);

      @Override
      protected void deliverResponse(T response) {
         responseListener.onSuccess(response);
    }

}
