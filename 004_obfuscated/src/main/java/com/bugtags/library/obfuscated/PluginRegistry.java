package com.bugtags.library.obfuscated;

import io.bugtags.platform.IPlugin;
import io.bugtags.platform.nat.NativeAppKeySign;
import io.bugtags.platform.nat.NativePluginMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Tracks plugins as active or pending; the disabled list from the backend decides which pending
 * ones start.
 */
public class PluginRegistry implements LogListener {

    private ArrayList<IPlugin> activePlugins;
    private ArrayList<IPlugin> pendingPlugins;
    private ArrayList<String> disabledPlugins;
    private PlatformConfiguration platformConfiguration;

    public PluginRegistry() {
        this.activePlugins = new ArrayList<IPlugin>();
        this.pendingPlugins = new ArrayList<IPlugin>();
    }

    public void onStart(PlatformConfiguration platformConfiguration) {
        this.platformConfiguration = platformConfiguration;
    }

    /**
     * A null plugin, or one whose identifier the native check rejects, is never started.
     */
    private boolean isPluginVerified(IPlugin plugin) {
        return plugin != null && NativePluginMgr.verifyId(plugin.pluginIdentifier());
    }

    /**
     * Checks run in this order: disabled list, native verification, duplicate identifier. Only a
     * plugin that passes all three is started and added. Returns false when the plugin is only
     * queued.
     */
    public synchronized boolean registerPlugin(IPlugin plugin) {

        // Defer registering a plugin until the list of disabledPlugins is known
        if (disabledPlugins == null) {
            // A plugin is queued at most once even if registered repeatedly before the list
            // arrives.
            if (!pendingPlugins.contains(plugin)) {
                pendingPlugins.add(plugin);
            }
            return false;
        }

        // check if the plugin is in the list of disabled plugins
        for (String disabledId : disabledPlugins) {
            if (disabledId.equals(plugin.pluginIdentifier())) {
                Logger.error( "Bugtags, plugin register failed for disabled: " ,plugin.pluginIdentifier());
                return false;
            }
        }

        if (!isPluginVerified(plugin)) {
            Logger.error( "Bugtags register plugin failed for verification!");
            return false;
        }

        // Actually check if the plug-in is already in the list
        for (IPlugin containedPlugin : activePlugins) {
            if (containedPlugin.pluginIdentifier().equals(plugin.pluginIdentifier())) {
                Logger.error( "Bugtags register plugin failed, already in the list!");
                return false;
            }
        }

        // Prepare parameters
        HashMap<String, Object> params = new HashMap<String, Object>();
        // platformConfiguration comes from onStart, which must have run before the first
        // registration gets this far.
        params.put("sig", NativeAppKeySign.encrypt(platformConfiguration.getAppKey()));
        params.put("v", GlobalConfig.getSdkVersion());
        params.put("id", GlobalConfig.getDeviceId());
        params.put("md5appkey", HashUtils.md5(platformConfiguration.getAppKey()));

        // Start plug-in with parameters
        plugin.onStart(platformConfiguration.getContext(), params);

        // Add plug-in to the list of active plug-ins
        activePlugins.add(plugin);
        return true;
    }

    /**
     * Replaces the whole disabled list; reads each element of data by index, so data is expected
     * to be an array of identifiers.
     */
    public synchronized void updateDisabledPlugins(JsonWrapper data) {
        disabledPlugins = new ArrayList<String>();
        for(int i = 0; i < data.length(); i ++) {
            disabledPlugins.add(data.optString(i));
        }

        // Deal with pending plug-ins. Register them, or remove them / disabling them cannot be resumed anymore.
        Iterator<IPlugin> pendingIterator = pendingPlugins.iterator();
        while (pendingIterator.hasNext()) {
            IPlugin plugin = pendingIterator.next();
            if (!disabledPlugins.contains(plugin.pluginIdentifier())) {
                // The disabled list is already set at this point, so this call registers the
                // plugin instead of queuing it again.
                registerPlugin(plugin); // Register the plug-in, if it's not disabled
            } else {
                Logger.error( "Bugtags, disable plugin from backend: " ,plugin.pluginIdentifier());
            }
            // Pending plugins are dropped whether they started or not; a disabled one has to be
            // registered again to be tried later.
            pendingIterator.remove(); // Remove plug-in from the list of pending plug-ins
        }

        // Deal with active plug-ins. Remove them if they're disabled.
        Iterator<IPlugin> activeIterator = activePlugins.iterator();
        while (activeIterator.hasNext()) {
            IPlugin plugin = activeIterator.next();
            if (disabledPlugins.contains(plugin.pluginIdentifier())) {
                // Active plugins that are now disabled are stopped before removal.
                plugin.onStop();
                Logger.error( "Bugtags, stop plugin from backend: " ,plugin.pluginIdentifier());
                activeIterator.remove();
            }
        }
    }

    /**
     * onStop is called even if the plugin was only pending or never registered.
     */
    public synchronized void unregisterPlugin(IPlugin plugin) {
        plugin.onStop();
        activePlugins.remove(plugin);
        pendingPlugins.remove(plugin);
    }

    @Override
    public synchronized void onLog(LogSource message, String data) {
        Logger.debug(data);
        for (IPlugin plugin : activePlugins) {
            plugin.onReceiveBugtagsMessage( message.type(),  data);
        }
    }
}
