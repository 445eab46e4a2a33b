/*
 * Keeps key-value pairs supplied by the app and, after each change, sends the whole map as a JSON
 * string to the listener.
 */
package com.bugtags.library.obfuscated;

import java.util.HashMap;

public class UserDataStore implements LogSource {
    private HashMap<String, String> data = new HashMap<>();
    private LogListener logDispatcher;

    public UserDataStore() {

    }

    public void setLogDispatcher(LogListener logDispatcher) {
        this.logDispatcher = logDispatcher;
    }

    /**
     * Every change re-dispatches the full map, not just the changed pair, so the listener always
     * receives the current state.
     */
    public void put(String key, String value) {
        try {
            data.put(key, value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        dispatchAll();
    }

    public void remove(String key) {
        try {
            data.remove(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        dispatchAll();
    }

    public void clear() {
        data.clear();
        dispatchAll();
    }

    /**
     * Does nothing until setLogDispatcher has supplied a listener.
     */
    public void dispatchAll() {
        if (logDispatcher != null) {
            logDispatcher.onLog(this, get());
        }
    }

    public String get() {
        return JsonWrapper.wrap(data).toString();
    }

    @Override
    public int type() {
        return 2;
    }
}
