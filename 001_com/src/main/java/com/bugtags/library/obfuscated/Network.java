/*
 * Runs one request to completion on the calling thread: open builds the connection with the
 * policy's timeout, the headers and the body, then performRequest reads the status, headers and
 * body into a RawNetworkResponse. A timeout loops back for another attempt after the retry policy
 * is told; the loop ends only by returning or throwing.
 */
package com.bugtags.library.obfuscated;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Performs a request over HttpURLConnection. A timeout is retried as the request's retry policy
 * allows; any other failure, or a status outside 200-299, is thrown as an ApiException.
 */
public class Network {

    public RawNetworkResponse performRequest(Request<?> request) throws ApiException {
        // Taken once before the loop, so the reported time covers every attempt.
        long start = SystemClock.elapsedRealtime();
        while (true) {
            HttpURLConnection connection = null;
            try {
                connection = open(request);
                int status = connection.getResponseCode();
                Map<String, String> headers = new HashMap<String, String>();
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    // HttpURLConnection reports the status line under a null key, which is
                    // skipped; only the first value of each header is kept.
                    if (header.getKey() != null && !header.getValue().isEmpty()) {
                        headers.put(header.getKey(), header.getValue().get(0));
                    }
                }
                // getInputStream throws for error statuses, so 4xx and 5xx bodies are read from
                // the error stream, which may be null.
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                byte[] data = new byte[0];
                if (in != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    IoUtils.copy(in, out);
                    IoUtils.closeQuietly(in);
                    data = out.toByteArray();
                }
                RawNetworkResponse response = new RawNetworkResponse(status, data, headers,
                        status == HttpURLConnection.HTTP_NOT_MODIFIED, SystemClock.elapsedRealtime() - start);
                // A non-2xx status is thrown together with the full response, so the caller still
                // sees the status and body.
                if (status < 200 || status > 299) {
                    throw new ApiException(response);
                }
                return response;
            } catch (SocketTimeoutException e) {
                request.addMarker("timeout-retry");
                // The loop goes on after this call, so another attempt follows unless retry
                // throws; open then reads the policy's current timeout again.
                request.getRetryPolicy().retry(new ApiException(e));
            } catch (IOException e) {
                throw new ApiException(e);
            } finally {
                // Runs after every attempt, a timed-out one included, so each pass opens a fresh
                // connection.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private HttpURLConnection open(Request<?> request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        int timeout = request.getRetryPolicy().getCurrentTimeout();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setUseCaches(false);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // Method 0 is sent as GET; any other value is sent as POST.
        if (request.getMethod() == 0) {
            connection.setRequestMethod("GET");
            return connection;
        }
        connection.setRequestMethod("POST");
        byte[] body = request.getBody();
        // A null body sends a POST with no content and no Content-Type set here.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", request.getBodyContentType());
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        return connection;
    }
}
