/*
 * Wraps android.util.Log and applies String.format only when arguments are passed, so a message
 * with a bare % and no arguments is logged as it is. Errors are logged under the tag "Logger".
 */
package rs.lib;

import android.util.Log;

public final class Logger {
    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void log(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void error(Exception e) {
        Log.e("Logger", e.getMessage(), e);
    }

    private static String format(String format, Object[] args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}
