package com.bugtags.library.obfuscated;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A request that carries a mutable header map. Subclasses turn the decoded body string into T in
 * parseResponse.
 */
public abstract class HeaderRequest<T> extends NetworkRequest<T>{
       protected NetworkCallbacks.SuccessCallback<T> responseListener;
       HashMap<String,String> headers = new HashMap<String, String>();
      private ResponseCacheWriter cacheWriter;
      public HeaderRequest(int method, String url, NetworkCallbacks.SuccessCallback<T> listener,
              NetworkCallbacks.ErrorCallback errorListener) {
          super(method, url, errorListener);
          responseListener = listener;
      }

      interface ResponseCacheWriter {
        public void write(String key, String value);
      }

      public void setCacheWriter(ResponseCacheWriter cacheWriter) {
        this.cacheWriter = cacheWriter;
      }

      public void setHeader(String name, String value) {
          // A null value removes the header instead of storing null, so setting null clears a
          // header set earlier.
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
      protected NetworkCallbacks<T> parseNetworkResponse(NetworkResponse response) {
          try {
              // The charset comes from the response headers, with UTF-8 as the fallback. The raw
              // text reaches the cache writer before parsing, so it is written even if
              // parseResponse then fails.
              String strResponse = new String(response.data,
                      HttpHeaderParser.parseCharset(response.headers, "utf-8"));
              if (cacheWriter != null) {
                cacheWriter.write(this.getCacheKey(), strResponse);
              }
              return parseResponse(strResponse);
          } catch (UnsupportedEncodingException e) {
              return NetworkCallbacks.error(new NetworkError("parse", e));
          }
      }

      @Override
      protected void onFinish() {
          super.onFinish();
          // deliverResponse must run before this, because the listener is null afterwards.
          responseListener = null;
      }

      protected abstract NetworkCallbacks<T> parseResponse(String response);

      @Override
      protected void deliverResponse(T response) {
         responseListener.onSuccess(response);
    }

}
