package com.bugtags.library.obfuscated;

import java.util.Locale;

public class ImageUrlBuilder {
    private static String buildThumbnailUrl(String baseUrl, int width, int height) {
        return String.format(Locale.getDefault(), "%s@1e_%dw_%dh_1c_0i_1o_85Q_1x.jpg", baseUrl, width, height);
    }

    public static String getThumbnailUrl(String baseUrl, int size) {
        return buildThumbnailUrl(baseUrl, size, size);
    }
}
