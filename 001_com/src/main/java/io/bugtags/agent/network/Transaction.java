/*
 * Holds one captured HTTP exchange and its JSON form. The full constructor stores the fields and
 * serializes them at once through buildJson into the string that jsonString returns. The
 * single-argument constructor keeps a ready-made JSON string and leaves every other field at its
 * default. toStream writes the same keys from the current fields into a caller's writer, and parse
 * fills the fields back from a JsonWrapper. parse does not rebuild json, so jsonString keeps
 * returning whatever a constructor set.
 */
package io.bugtags.agent.network;

import com.bugtags.library.obfuscated.JsonNumberWriter;
import com.bugtags.library.obfuscated.JsonStreamWriter;
import com.bugtags.library.obfuscated.JsonWrapper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;

public class Transaction {
    private String url;
    private String method;
    private int responseStatusCode;
    private long responseContentLength;
    private int cachePolicy;

    private String requestBody;
    private String responseData;
    private String responseMime;
    private long duration;
    private String startTime;
    private String endTime;
    private HashMap<String, String> requestHeader;
    private HashMap<String, String> responseHeader;
    private HashMap<String, String> requestStatus;
    private int errorCode;
    private long requestContentLength;

    /**
     * Null when buildJson threw; TransactionQueue.get skips transactions whose JSON is null.
     */
    private String json;

    public Transaction(String url, String method, int responseStatusCode, long responseContentLength, int cachePolicy, String requestBody, String responseData, String responseMime, long duration, String startTime, String endTime, HashMap<String, String> requestHeader, HashMap<String, String> responseHeader, HashMap<String, String> requestStatus) {
        this.url = url;
        this.method = method;
        this.responseStatusCode = responseStatusCode;
        this.responseContentLength = responseContentLength;
        this.cachePolicy = cachePolicy;
        this.requestBody = requestBody;
        this.responseData = responseData;
        this.responseMime = responseMime;
        this.duration = duration;
        this.startTime = startTime;
        this.endTime = endTime;
        this.requestHeader = requestHeader;
        this.responseHeader = responseHeader;
        this.requestStatus = requestStatus;
        // On IOException the fields are still set, but json stays null.
        try {
            buildJson();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSON is built eagerly, so later changes to the fields are not reflected in json.
     */
    private void buildJson() throws IOException {
        StringWriter writer = new StringWriter();
        JsonStreamWriter jsonStreamWriter = new JsonStreamWriter(writer);

        jsonStreamWriter.beginObject();
        jsonStreamWriter.writeName("url").writeString(url);
        jsonStreamWriter.writeName("method").writeString(method);
        ((JsonNumberWriter) jsonStreamWriter.writeName("response_statuscode")).writeNumber(responseStatusCode);
        ((JsonNumberWriter) jsonStreamWriter.writeName("response_contentlength")).writeNumber(responseContentLength);

        ((JsonNumberWriter) jsonStreamWriter.writeName("cache_policy")).writeNumber(cachePolicy);
        jsonStreamWriter.writeName("request_body").writeString(requestBody);
        jsonStreamWriter.writeName("response_data").writeString(responseData);
        jsonStreamWriter.writeName("response_mime").writeString(responseMime);
        ((JsonNumberWriter) jsonStreamWriter.writeName("duration")).writeNumber(duration);
        jsonStreamWriter.writeName("start_time").writeString(startTime);
        jsonStreamWriter.writeName("end_time").writeString(endTime);
        // The header and status maps are written as nested JSON objects.
        jsonStreamWriter.writeName("request_header").writeMap(requestHeader);
        jsonStreamWriter.writeName("response_header").writeMap(responseHeader);
        jsonStreamWriter.writeName("request_status").writeMap(requestStatus);

        jsonStreamWriter.endObject();
        json = writer.toString();
    }

    /**
     * url stays null here, so TransactionQueue.enqueue applies neither of its URL checks to such a
     * transaction.
     */
    public Transaction(String json) {
        this.json = json;
    }

    public String jsonString() {
        return json;
    }

    /**
     * Emits the same keys in the same order as buildJson, but reads the fields at call time, so
     * values filled in by parse appear here even though jsonString does not change.
     */
    public void toStream(JsonStreamWriter jsonWriter) throws IOException {

        jsonWriter.beginObject();

        jsonWriter.writeName("url").writeString(url);
        jsonWriter.writeName("method").writeString(method);
        ((JsonNumberWriter) jsonWriter.writeName("response_statuscode")).writeNumber(responseStatusCode);
        ((JsonNumberWriter) jsonWriter.writeName("response_contentlength")).writeNumber(responseContentLength);
        ((JsonNumberWriter) jsonWriter.writeName("cache_policy")).writeNumber(cachePolicy);
        jsonWriter.writeName("request_body").writeString(requestBody);
        jsonWriter.writeName("response_data").writeString(responseData);
        jsonWriter.writeName("response_mime").writeString(responseMime);
        ((JsonNumberWriter) jsonWriter.writeName("duration")).writeNumber(duration);
        jsonWriter.writeName("start_time").writeString(startTime);
        jsonWriter.writeName("end_time").writeString(endTime);
        jsonWriter.writeName("request_header").writeMap(requestHeader);
        jsonWriter.writeName("response_header").writeMap(responseHeader);
        jsonWriter.writeName("request_status").writeMap(requestStatus);
        jsonWriter.endObject();
    }

    /**
     * A null source is ignored; a missing header child reads as an empty map.
     */
    public void parse(JsonWrapper source) {
        if (source != null) {
            url = source.optString("url");
            method = source.optString("method");
            responseStatusCode = source.optInt("response_statuscode");
            responseContentLength = source.optLong("response_contentlength");
            cachePolicy = source.optInt("cache_policy");
            requestBody = source.optString("request_body");
            responseData = source.optString("response_data");
            responseMime = source.optString("response_mime");
            duration = source.optLong("duration");
            startTime = source.optString("start_time");
            endTime = source.optString("end_time");
            // Each nested object becomes a new map through toMap, replacing any map held before.
            requestHeader = toMap(source.child("request_header"));
            responseHeader = toMap(source.child("response_header"));
            requestStatus = toMap(source.child("request_status"));
        }
    }

    private static HashMap<String, String> toMap(JsonWrapper object) {
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values are read with optString, so every entry is stored as a string whatever its
            // JSON type.
            map.put(key, object.optString(key));
        }
        return map;
    }

    public String getUrl() {
        return url;
    }
}
