package com.bugtags.library;

import io.bugtags.platform.PlatformCallback;

/**
 * 自定义Bugtags接口。
 */
public interface BugtagsCallback extends PlatformCallback {
}
