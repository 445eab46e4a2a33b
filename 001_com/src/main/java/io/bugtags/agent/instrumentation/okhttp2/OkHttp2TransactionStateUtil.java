/*
 * Records an OkHttp 2 call into a TransactionState for network tracking. inspectAndInstrument runs
 * on the outgoing Request. It records the URL, method and headers, plus a Base64 copy of the
 * request body cut to the agent's request-body limit. inspectAndInstrumentResponse runs on the
 * Response: it passes the status and declared length to the base class, then
 * addTransactionAndErrorData adds the response headers. For content types that match the agent's
 * MIME pattern, it also adds a Base64 sample of the body read through peekBody. Ending the state
 * yields TransactionData that goes to sendData, and the same Response object is returned to the
 * caller.
 */
package io.bugtags.agent.instrumentation.okhttp2;

import android.util.Base64;

import com.bugtags.library.obfuscated.IoUtils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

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

import okio.Buffer;
import okio.BufferedSource;

public class OkHttp2TransactionStateUtil extends TransactionStateUtil {
    private final static AgentLog log = AgentLogManager.getAgentLog();

    public static void inspectAndInstrument(TransactionState state, Request request) {
        inspectAndInstrument(state, request.urlString(), request.method());
        state.setRawRequestHeaders(request.headers().toMultimap());

        RequestBody requestBody = request.body();
        if (requestBody != null) {
            Buffer buffer = null;

            try {
                buffer = new Buffer();

                // The body is serialized into a fresh buffer so its bytes can be read and sampled
                // here.
                requestBody.writeTo(buffer);

                // Only up to the request-body limit is read. With a 5000-byte body and a limit of
                // 1024, 1024 bytes are read and setBytesSent records 1024, not 5000.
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
                // An IOException leaves the body and bytes sent unset; the URL, method and headers
                // are already recorded above.
                e.printStackTrace();
            }
        }
    }

    public static Response inspectAndInstrumentResponse(TransactionState state, Response response) {
        int statusCode = response.code();

        // Stays 0 when the body is null, because the resulting exception is caught below. OkHttp
        // reports -1 for an unknown length, and that value is passed on as is.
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
        // request asks the source to buffer up to limit bytes, and copyTo copies from that buffer
        // without consuming it, so the body can still be read in full afterwards.
        source.request(limit);
        Buffer buffered = source.buffer();
        Buffer copy = new Buffer();
        buffered.copyTo(copy, 0, Math.min(buffered.size(), limit));
        byte[] bytes = copy.readByteArray();
        Charset utf8 = Charset.forName("UTF-8");
        MediaType contentType = body.contentType();
        // The bytes are decoded with the content type's charset, or UTF-8 when none is given, then
        // re-encoded with the platform default, so the returned length can differ from the copied
        // length.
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
                        // find matches anywhere in the content-type string, so parameters such as
                        // a trailing charset do not prevent a match.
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
                            // The decode and re-encode in peekBody can change the byte count, so
                            // this second cap keeps the stored sample within the limit.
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

        // end may return null, and in that case nothing is sent.
        TransactionData transactionData = state.end();
        if (transactionData != null) {
            sendData(transactionData);
        }

        return response;
    }
}
