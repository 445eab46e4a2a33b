package com.bugtags.library.obfuscated;

/**
 * A log producer identified by a numeric type code.
 */
public interface LogSource {
    int type();
}
