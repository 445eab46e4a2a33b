/*
 * Extracts the charset parameter from a Content-Type header, else returns the given default.
 */
package com.bugtags.library.obfuscated;

import java.util.Map;

/**
 * 请求头部处理类
 */
public class HttpHeaderUtils {


    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            String[] params = contentType.split(";");
            // Index 0 is the media type; "text/html; charset=UTF-8" yields "UTF-8", while pairs
            // that don't split into exactly two parts or aren't named lowercase "charset" are
            // skipped.
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=");
                if (pair.length == 2 && pair[0].equals("charset")) {
                    return pair[1];
                }
            }
        }
        return defaultCharset;
    }
}
