package com.bugtags.library.issue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One DateFormat per thread, since SimpleDateFormat is not thread-safe.
 */
class DateFormatHolder extends ThreadLocal<DateFormat> {
    @Override
    protected DateFormat initialValue() {
        // Locale.US keeps the formatted text the same whatever the device locale is.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }
}
