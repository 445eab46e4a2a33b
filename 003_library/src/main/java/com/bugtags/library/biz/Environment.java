/*
 * Lists three deployment targets, each pairing a host with a display label; SdkConfig.init builds
 * the API URL from the chosen host.
 */
package com.bugtags.library.biz;

public enum Environment {
  DEVELOPMENT("http://009.tracker.example:10080", "开发环境"),
  TESTING("http://002.tracker.example", "测试环境"),
  PRODUCTION("https://tracker.example", "正式环境");

  private String host;
  private String label;

  Environment(String host, String label) {
    this.host = host;
    this.label = label;
  }

  public String getHost() {
    return this.host;
  }
}
