package com.bugtags.library;

import io.bugtags.platform.PlatformCallback2;

/**
 * Interface of customized Bugtags callback.
 */
public interface BugtagsCallback2 extends PlatformCallback2 {
}
