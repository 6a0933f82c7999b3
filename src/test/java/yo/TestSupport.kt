/*
 * Helpers for Robolectric tests: run the main looper until a condition holds, and write a string
 * setting.
 */
package yo

import android.os.Looper
import android.preference.PreferenceManager
import org.robolectric.Shadows.shadowOf
import rs.lib.AppHost

/** Runs the paused main looper, where background work posts its results, until the condition holds. */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        // Fails after 10 seconds.
        check(System.currentTimeMillis() < end) { "timed out" }
        // Gives background threads time to post before the queue is run.
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

fun setSetting(key: String, value: String?) {
    // commit() writes at once, so the next read sees the value; AppHost must already be built, or
    // the lateinit read throws.
    PreferenceManager.getDefaultSharedPreferences(AppHost.getInstance().context).edit().putString(key, value).commit()
}
