package com.bugtags.library.obfuscated;

import io.bugtags.platform.IPlugin;
import io.bugtags.platform.nat.NativeAppKeySign;
import io.bugtags.platform.nat.NativePluginMgr;

import java.util.ArrayList;
import java.util.HashMap;

public class PluginRegistry implements LogListener {
    private PlatformConfiguration platformConfiguration;

    private ArrayList<IPlugin> plugins = new ArrayList<IPlugin>();
    private ArrayList<IPlugin> pendingPlugins = new ArrayList<IPlugin>();
    /**
     * While this list is null, registrations are queued in pendingPlugins and refused.
     */
    private ArrayList<String> disabledPluginIds = new ArrayList<String>();

    public void onStart(PlatformConfiguration configuration) {
        platformConfiguration = configuration;
    }

    private boolean isPluginValid(IPlugin plugin) {
        return plugin != null && NativePluginMgr.verifyId(plugin.pluginIdentifier());
    }

    public synchronized boolean registerPlugin(IPlugin plugin) {
        if (disabledPluginIds == null) {
            // Duplicate pending entries are avoided with equals().
            if (!pendingPlugins.contains(plugin)) {
                pendingPlugins.add(plugin);
            }
            return false;
        }
        // A disabled id is rejected before verification or a start.
        for (String disabledId : disabledPluginIds) {
            if (disabledId.equals(plugin.pluginIdentifier())) {
                Logger.warn("Acme, plugin register failed for disabled: ", plugin.pluginIdentifier());
                return false;
            }
        }
        if (!isPluginValid(plugin)) {
            Logger.warn("Acme register plugin failed for verification!");
            return false;
        }
        // Plugin identifiers must be unique; a second plugin with the same id is refused.
        for (IPlugin item : plugins) {
            if (item.pluginIdentifier().equals(plugin.pluginIdentifier())) {
                Logger.warn("Acme register plugin failed, already in the list!");
                return false;
            }
        }
        // Start parameters given to the plugin, built from the app key and stored credentials.
        HashMap<String, String> events = new HashMap<String, String>();
        // platformConfiguration must have been set by onStart before a plugin is accepted.
        events.put("sig", NativeAppKeySign.encrypt(platformConfiguration.getAppKey()));
        events.put("v", AccessTokenStore.getAppSecret());
        events.put("id", AccessTokenStore.getUuid());
        events.put("md5appkey", HashUtils.md5(platformConfiguration.getAppKey()));
        // The plugin is started before it is listed, so a throw in onStart leaves it unregistered.
        plugin.onStart(platformConfiguration.getApplication(), events);
        plugins.add(plugin);
        return true;
    }

    public synchronized void unregisterPlugin(IPlugin plugin) {
        // onStop is called even when the plugin was never registered.
        plugin.onStop();
        plugins.remove(plugin);
        pendingPlugins.remove(plugin);
    }

    @Override
    public synchronized void onLog(LogSource source, String log) {
        Logger.info(log);
        // Runs under the same lock as register and unregister, so the list cannot change during
        // the loop.
        for (IPlugin plugin : plugins) {
            plugin.onReceiveBugtagsMessage(source.type(), log);
        }
    }
}
