package io.bugtags.platform;

/**
 * The remote-config callback the options carry; the library only stores and hands it on.
 */
public interface PlatformCallback2 {
}
