/*
 * Turns each request URL into an Event that every onEvent listener receives later from the main
 * looper's queue, whatever thread the request ran on.
 */
package rs.lib.net

import android.os.Handler
import android.os.Looper
import rs.lib.signal.Signal

/** Tells of every download that HttpClientProvider's client sends, on the main thread. */
class DownloadMonitor {
    val onEvent = Signal<Event>()

    fun onDownload(url: String) {
        Handler(Looper.getMainLooper()).post { onEvent.dispatch(Event(url)) }
    }

    class Event(val url: String)

    companion object {
        val instance = DownloadMonitor()
    }
}
