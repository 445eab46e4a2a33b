package com.bugtags.library.obfuscated;

import io.bugtags.platform.IPlugin;
import io.bugtags.platform.nat.NativeAppKeySign;
import io.bugtags.platform.nat.NativePluginMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * @exclude
 */
// 第三方插件注册系统
public class PluginRegistry implements LogDispatcher {

    /**
     * Set by onStart and read in registerPlugin, so onStart must run before any plugin registers.
     */
    private PlatformConfiguration agentConfiguration;
    private ArrayList<IPlugin> plugins = new ArrayList<IPlugin>();
    /**
     * Holds plugins that arrived while disabledPlugins was null. updateDisabledPlugins empties it.
     */
    private ArrayList<IPlugin> pendingPlugins = new ArrayList<IPlugin>(); // 暂存待注册的插件
    private ArrayList<String> disabledPlugins = new ArrayList<String>();

    public void onStart(PlatformConfiguration agentConfiguration) {
        this.agentConfiguration = agentConfiguration;
    }

    /**
     * A plugin passes only if it is non-null and the native manager accepts its identifier.
     */
    private boolean verifyPlugin(IPlugin plugin) {
        return plugin != null && NativePluginMgr.verifyId(plugin.pluginIdentifier());
    }

    /*
     * 禁用名单为 null 时暂存插件并返回失败，
     * 待 updateDisabledPlugins 收到名单后再注册
     */
    public synchronized boolean registerPlugin(IPlugin plugin) {
        // Both registerPlugin and updateDisabledPlugins are synchronized on this object.
        // updateDisabledPlugins calls registerPlugin on the same thread, which Java monitors
        // allow.
        if (this.disabledPlugins == null) {
            // 还没有收到禁用的id名单，将该插件暂存到列表
            if (!this.pendingPlugins.contains(plugin)) {
                this.pendingPlugins.add(plugin);
            }
            // 返回注册失败，等待收到id名单后再处理
            return false;
        } else {
            // 收到了id名单，如果在该名单中，不能注册
            for (String disabledPlugin : this.disabledPlugins) {
                if (disabledPlugin.equals(plugin.pluginIdentifier())) {
                    Logger.e("Bugtags, plugin register failed for disabled: ", plugin.pluginIdentifier());
                    return false;
                }
            }
        }
        // The disabled check runs first, so a disabled plugin is reported as disabled, not as
        // failing verification.
        if (!verifyPlugin(plugin)) {
            Logger.e("Bugtags register plugin failed for verification!");
            return false;
        }
        // Only one plugin may be registered per identifier. A second with the same id is refused
        // even if it is a different object.
        for (IPlugin internal : this.plugins) {
            if (internal.pluginIdentifier().equals(plugin.pluginIdentifier())) {
                Logger.e("Bugtags register plugin failed, already in the list!");
                return false;
            }
        }
        HashMap<String, String> info = new HashMap<String, String>();
        // The plugin receives a native-signed app key, the SDK version and the device id before it
        // is added to the list.
        info.put("sig", NativeAppKeySign.encrypt(agentConfiguration.getAppKey()));
        info.put("v", GlobalConfig.getSdkVersion());
        info.put("id", GlobalConfig.getDeviceId());
        plugin.onStart(agentConfiguration.getContext(), info);
        // Added only after onStart returns, so an exception in onStart leaves the plugin
        // unregistered.
        this.plugins.add(plugin);
        return true;
    }

    public synchronized void updateDisabledPlugins(JsonWrapper json) {
        // Replaces the whole disabled list. An empty JSON array re-enables everything and stops no
        // running plugins.
        disabledPlugins = new ArrayList<String>();
        for (int index = 0; index < json.length(); index++) {
            disabledPlugins.add(json.optString(index));
        }
        // 注册暂存列表中未被禁用的插件
        Iterator<IPlugin> pluginIterator = pendingPlugins.iterator();
        while (pluginIterator.hasNext()) {
            IPlugin plugin = pluginIterator.next();
            if (!disabledPlugins.contains(plugin.pluginIdentifier())) {
                // 该插件未被禁用，可以注册
                registerPlugin(plugin);
            } else {
                Logger.e("Bugtags, disable plugin from backend: ", plugin.pluginIdentifier());
            }
            // Pending entries are removed whether they registered, were disabled or failed
            // verification. None of them is retried later.
            pluginIterator.remove();
        }
        // Already running plugins on the new disabled list are stopped and dropped.
        Iterator<IPlugin> haveRegistedPluginIterator = plugins.iterator();
        while (haveRegistedPluginIterator.hasNext()) {
            IPlugin plugin = haveRegistedPluginIterator.next();
            if (disabledPlugins.contains(plugin.pluginIdentifier())) {
                // 该插件已被禁用
                plugin.onStop();
                Logger.e("Bugtags, stop plugin from backend: ", plugin.pluginIdentifier());
                haveRegistedPluginIterator.remove();
            }
        }
    }

    /**
     * Calls onStop even on plugins that were never registered or are only pending.
     */
    public synchronized void unregisterPlugin(IPlugin plugin) {
        plugin.onStop();
        this.plugins.remove(plugin);
        this.pendingPlugins.remove(plugin);
    }

    @Override
    public synchronized void dispatch(LogSource source, String log) {
        // Every message is logged, then forwarded to each registered plugin in registration order.
        Logger.d(log);
        for (IPlugin plugin : this.plugins) {
            plugin.onReceiveBugtagsMessage(source.type(), log);
        }
    }
}
