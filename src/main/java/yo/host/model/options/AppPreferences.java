/*
 * Reads long and string settings and looks the preferences up anew on each call, so AppHost must
 * exist first. A missing key gives the default passed in.
 */
package yo.host.model.options;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import rs.lib.AppHost;

/** The app's settings: the default SharedPreferences of AppHost's context. */
public final class AppPreferences {
    public static long getLongPreference(String key, long defaultValue) {
        return preferences().getLong(key, defaultValue);
    }

    public static String getStringPreference(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(AppHost.getInstance().getContext());
    }
}
