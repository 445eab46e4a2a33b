package io.bugtags.platform;

import android.content.Context;

import java.util.Map;

/**
 * A plugin the host app registers; it is started with the library's parameters and receives every
 * log message the library records.
 */
public interface IPlugin {
    String pluginIdentifier();

    void onStart(Context context, Map<String, ?> params);

    void onStop();

    /**
     * Called once for each message recorded, so it runs as often as the library logs.
     */
    void onReceiveBugtagsMessage(int type, String message);
}
