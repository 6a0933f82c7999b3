/*
 * Checks RainNotificationMonitor through the downloads it hears from DownloadMonitor: a second
 * current-weather request tagged rainWarning in one local day is reported through Logger.error,
 * which ShadowLog records under the tag "Logger". Downloads run synchronously through the shared
 * client against a MockWebServer, and the main looper is run by hand so the monitor receives each
 * event before the next step.
 */
package yo.notification

import android.os.Looper
import java.time.Instant
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import rs.lib.astro.EarthPosition
import rs.lib.net.DownloadMonitor
import rs.lib.net.HttpClientProvider
import rs.lib.time.LongDate
import yo.host.Host
import yo.lib.model.location.Location
import yo.lib.model.location.LocationInfo
import yo.setSetting

@RunWith(RobolectricTestRunner::class)
class RainNotificationMonitorTest {
    @get:Rule
    val server = MockWebServer()
    private val monitor = RainNotificationMonitor()

    @Before
    fun setUp() {
        // Monitors of earlier tests stop listening to the one download monitor.
        DownloadMonitor.instance.onEvent.removeAll()
        setSetting("weather_server_url", server.url("/weather").toString())
        // Monitoring starts before a test sets the location, so downloads made before setLocation
        // still reach the monitor.
        monitor.startMonitoring()
    }

    private fun download(requestId: String, clientItem: String) {
        // Location "x" matches the id that setLocation uses.
        val request = Host.geti().model.locationManager.createWeatherRequest("x", requestId)
        request.clientItem = clientItem
        // An empty JSON answer, since only the request matters here.
        server.enqueue(MockResponse().setBody("{}"))
        // The shared client's interceptor reports the URL, and close() releases the response.
        HttpClientProvider.getClient().newCall(Request.Builder().url(request.url).build()).execute().close()
        // Runs the posted DownloadMonitor event so the monitor has seen it before the next line.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun reports() = ShadowLog.getLogsForTag("Logger").map { it.msg }

    /**
     * An offset of 5.5 hours, so local midnight falls at 18:30 GMT.
     */
    private fun setLocation() = monitor.setLocation(Location(LocationInfo("x", EarthPosition(0.0, 0.0), 5.5f)))

    @Test
    fun reportsSecondCurrentRequestOfTheDay() {
        setLocation()
        download("current", "rainWarning")
        // The first request of the day is not reported.
        assertEquals(listOf<String>(), reports())
        download("current", "rainWarning")
        assertEquals(listOf("More than one request for current weather per day"), reports())
    }

    @Test
    fun otherKindsTagsAndDownloadsBeforeSetLocationCountApart() {
        // Heard before a location was set, so it does not count as the day's first.
        download("current", "rainWarning")
        setLocation()
        download("current", "favoriteLocations")
        download("current", "rainWarning")
        download("forecast", "rainWarning")
        // Only one current request tagged rainWarning comes after setLocation; the other tag and
        // the forecast kind are counted apart.
        assertEquals(listOf<String>(), reports())
    }

    @Test
    fun daysChangeAtTheLocationsMidnight() {
        val before = Instant.parse("2026-12-15T18:29:00Z").toEpochMilli()
        val after = before + 2 * 60 * 1000
        val day = { gmt: Long, timeZone: Float -> LongDate.getDay(LongDate.gmtToLocal(gmt, timeZone)) }
        // 18:29 GMT is 23:59 at +5.5 hours, and two minutes later is 00:01 on the next local day,
        // while at GMT both times fall on the same day.
        assertEquals(day(before, 5.5f) + 1, day(after, 5.5f))
        assertEquals(day(before, 0f), day(after, 0f))
    }
}
