package com.bugtags.library.biz;

public class ImageUrls {
  public static Environment environment = Environment.PRODUCTION;

  public static String formatAvatarUrl(String url, int width, int height) {
    // Appends an image-processing suffix after "@" with the requested pixel width and height, so
    // url must not already carry one.
    return String.format("%s@1e_%dw_%dh_1c_0i_1o_85Q_1x.jpg", url, width, height);
  }

  public static String formatSquareAvatarUrl(String url, int size) {
    return formatAvatarUrl(url, size, size);
  }

}
