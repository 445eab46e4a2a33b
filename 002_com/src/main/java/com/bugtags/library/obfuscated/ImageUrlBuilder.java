/*
 * Builds a square image name by writing one side length twice into a fixed suffix pattern.
 */
package com.bugtags.library.obfuscated;

import java.util.Locale;

/**
 * @exclude
 */
// 取正方形图片
public class ImageUrlBuilder {

    private static String formatImageName(String image, int width, int height) {
        return String.format(Locale.US,
                "%s@1e_%dw_%dh_1c_0i_1o_85Q_1x.jpg",
                image, width, height);
    }

    public static String getImageUrl(String image, int length) {
        return formatImageName(image, length, length);
    }
}
