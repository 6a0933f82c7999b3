// Stand-in for the Crashlytics crash-reporting service, which can't run here: keeps the keys and
// writes them with each logged exception to the log.
package com.crashlytics.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class Crashlytics {
    /**
     * Unbounded here, unlike Crashlytics, which keeps at most 64 keys.
     */
    private static final Map<String, Object> keys = new TreeMap<>();

    public static synchronized void setInt(String key, int value) {
        keys.put(key, value);
    }

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    public static synchronized void logException(Throwable e) {
        Log.e("Crashlytics", "keys=" + keys, e);
    }
}
