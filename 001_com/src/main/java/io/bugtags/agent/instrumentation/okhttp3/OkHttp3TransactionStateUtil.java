/*
 * Records an OkHttp 3 call into a TransactionState, in the same way as the OkHttp 2 variant but
 * with okhttp3 types. The request side stores the URL, method, headers and a Base64 request-body
 * sample capped at the agent's limit. The response side hands the status and declared length to
 * the base class, then addTransactionAndErrorData adds the response headers and, for matching MIME
 * types, a Base64 body sample taken through peekBody. Finally the state is ended, any
 * TransactionData is sent, and the unchanged Response is returned.
 */
package io.bugtags.agent.instrumentation.okhttp3;

import android.util.Base64;

import com.bugtags.library.obfuscated.IoUtils;

import io.bugtags.agent.Agent;
import io.bugtags.agent.instrumentation.TransactionData;
import io.bugtags.agent.instrumentation.TransactionState;
import io.bugtags.agent.instrumentation.TransactionStateUtil;
import io.bugtags.agent.logging.AgentLog;
import io.bugtags.agent.logging.AgentLogManager;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class OkHttp3TransactionStateUtil extends TransactionStateUtil {
    private final static AgentLog log = AgentLogManager.getAgentLog();

    public static void inspectAndInstrument(TransactionState state, Request request) {
        inspectAndInstrument(state, request.url().toString(), request.method());
        state.setRawRequestHeaders(request.headers().toMultimap());

        RequestBody requestBody = request.body();
        if (requestBody != null) {
            Buffer buffer = null;

            try {
                buffer = new Buffer();

                // Writing into a separate buffer gives a readable copy of the body bytes for
                // sampling.
                requestBody.writeTo(buffer);

                // Capped at the request-body limit: a 3000-byte body with a limit of 2048 yields
                // 2048 bytes, and 2048 is what setBytesSent records.
                long capacity = buffer.size();
                if (capacity > Agent.getRequestBodyLimit()) {
                    capacity = Agent.getRequestBodyLimit();
                }
                byte[] stuff = buffer.readByteArray(capacity);
                state.setBytesSent(stuff.length);
                String result = Base64.encodeToString(stuff, Base64.DEFAULT);
                state.setRequestBody(result);
                IoUtils.closeQuietly(buffer);
            } catch (IOException e) {
                // On IOException no body or byte count is stored; earlier fields remain set.
                e.printStackTrace();
            }
        }
    }

    public static Response inspectAndInstrumentResponse(TransactionState state, Response response) {
        int statusCode = response.code();

        // Remains 0 if there is no body, since the exception is caught. An unknown length arrives
        // as -1 from OkHttp and is forwarded unchanged.
        long contentLength = 0;
        try {
            contentLength = response.body().contentLength();
        } catch (Exception E) {
            log.warning("Missing body or content length ");
        }
        inspectAndInstrumentResponse(state, (int) contentLength, statusCode);
        return addTransactionAndErrorData(state, response);
    }

    private static byte[] peekBody(ResponseBody body, long limit) throws IOException {
        BufferedSource source = body.source();
        // Buffers up to limit bytes, and copyTo then copies without consuming, which leaves the
        // body intact for the caller to read.
        source.request(limit);
        Buffer buffered = source.buffer();
        Buffer copy = new Buffer();
        buffered.copyTo(copy, 0, Math.min(buffered.size(), limit));
        byte[] bytes = copy.readByteArray();
        Charset utf8 = Charset.forName("UTF-8");
        MediaType contentType = body.contentType();
        // Decoding uses the content-type charset with UTF-8 as the fallback, and getBytes
        // re-encodes with the platform default, so the length may change.
        Charset charset = contentType != null ? contentType.charset(utf8) : utf8;
        return new String(bytes, charset).getBytes();
    }

    private static Response addTransactionAndErrorData(TransactionState state, Response response) {
        state.joinRequestHeaders();
        state.setRawResponseHeaders(response.headers().toMultimap());
        state.joinResponseHeaders();

        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            MediaType mediaType = responseBody.contentType();
            if (mediaType != null) {
                String dataType = mediaType.toString();
                state.setContentType(dataType);
                if (dataType != null) {
                    Pattern pattern = Pattern.compile(Agent.responseMimeRegx());
                    Matcher matcher = pattern.matcher(dataType);
                    try {
                        // find accepts a match anywhere in the content type, for example with
                        // extra parameters after the MIME type.
                        if (matcher.find()) {
                            byte[] dataBytes = new byte[0];
                            try {
                                // Only the leading part of the body, up to the limit, is buffered here; the rest stays in the stream.
                                // The byte count below is of the decoded text, not of the bytes sent over the network (e.g. gzip).
                                dataBytes = peekBody(responseBody, Agent.getResponseBodyLimit());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            byte[] resultBytes = dataBytes;
                            // Re-encoding in peekBody can produce more bytes than were copied, so
                            // the sample is trimmed to the limit again before encoding.
                            if (dataBytes.length > Agent.getResponseBodyLimit()) {
                                resultBytes = Arrays.copyOfRange(dataBytes, 0, Agent.getResponseBodyLimit());
                            }

                            final String responseData = Base64.encodeToString(resultBytes, Base64.DEFAULT);
                            state.setBytesReceived(resultBytes.length);
                            state.setResponseData(responseData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Only a non-null result from end is sent.
        TransactionData transactionData = state.end();
        if (transactionData != null) {
            sendData(transactionData);
        }

        return response;
    }
}
