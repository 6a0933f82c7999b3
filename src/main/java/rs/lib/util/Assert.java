/*
 * Checks conditions and reports each failure as an IllegalStateException through Logger.error, so
 * the message appears in the log under the tag "Logger".
 */
package rs.lib.util;

import android.os.Looper;

import rs.lib.Logger;

/** A failed assertion is reported with Logger.error and does not throw: callers go on past it. */
public final class Assert {
    public static void check(boolean condition, String message) {
        if (!condition) Logger.error(new IllegalStateException(message));
    }

    public static void checkMainThread() {
        // Looper.myLooper() is null on a thread without a looper, which also fails the check.
        check(Looper.myLooper() == Looper.getMainLooper(), "Not on the main thread");
    }

    public static void assertNotNull(Object value, String message) {
        check(value != null, message);
    }

    public static void assertFalse(boolean value, String message) {
        check(!value, message);
    }
}
