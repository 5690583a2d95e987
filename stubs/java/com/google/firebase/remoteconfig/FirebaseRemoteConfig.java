// Stand-in for Firebase Remote Config: no server; it serves the defaults it is given.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, Object> defaults = new HashMap<String, Object>();
    private FirebaseRemoteConfigSettings settings;
    private int lastFetchStatus = 0;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** Same as getInstance. */
    public static FirebaseRemoteConfig a() {
        return getInstance();
    }

    public synchronized void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
    }

    /** The value of the key: its default, or "" when it has none. */
    public synchronized String getString(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** Same as getString. */
    public String a(String key) {
        return getString(key);
    }

    public boolean getBoolean(String key) {
        String value = getString(key);
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    public void a(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Fetches: there is no server, so it succeeds with nothing new. */
    public Task<Void> a(long cacheExpirationSeconds) {
        lastFetchStatus = -1;
        return new Task<Void>(true);
    }

    /** Activates the fetched values: none were fetched. */
    public boolean b() {
        return false;
    }

    public Info c() {
        return new Info(lastFetchStatus);
    }

    public static class Info {

        private final int lastFetchStatus;

        Info(int lastFetchStatus) {
            this.lastFetchStatus = lastFetchStatus;
        }

        /** -1 success, 0 no fetch yet, 1 failure. */
        public int a() {
            return lastFetchStatus;
        }
    }
}
