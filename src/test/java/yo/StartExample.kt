/*
 * Runs the app's main flows once under Robolectric and prints their results: the weather for each
 * location id, two rain-warning current-weather requests for the first location that got info, and
 * the radar's times and two tiles. No server URLs are set, so WeatherRequest and RadarTileConfig
 * use their localhost:8790 defaults, the port StandInServer listens on unless told otherwise.
 */
package yo

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import rs.lib.core.event.EventListener
import yo.host.Host
import yo.host.ui.location.organizer.WeatherLoadController
import yo.lib.model.location.Location
import yo.lib.model.location.LocationInfoCollection
import yo.lib.model.weather.WeatherLoadTask
import yo.notification.RainNotificationMonitor
import yo.radar.foreca.client.ForecaWebClient

/** The app's start: does the screens' part against stubs/StandInServer.java. Run by the README's start command. */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun run() {
        // Prints Android log output, including Logger's reports, to the console.
        ShadowLog.stream = System.out
        // Comma-separated location ids from -Dids, london when the property is absent.
        val ids = System.getProperty("ids", "london").split(",")
        // A missing property stores null, which SharedPreferences takes as removing the key, so
        // RadarTileConfig reads null.
        setSetting("radar_login", System.getProperty("radar.login"))
        setSetting("radar_password", System.getProperty("radar.password"))

        val controller = WeatherLoadController()
        val loaded = HashSet<Any?>()
        controller.onWeatherLoaded.add(EventListener { loaded.add(it) })
        ids.forEach { controller.loadWeather(it) }
        // Waits until every id, loaded or failed, has been dispatched once; a duplicate id keeps
        // the set smaller than the list, and the wait times out.
        idleUntil { loaded.size == ids.size }
        for (id in ids) println("$id: " + (controller.getWeather(id)?.let { "${it.temperature} ${it.iconId}" } ?: "error"))

        // Only ids whose answer carried info are in the collection, so failed ids are skipped.
        val info = ids.firstNotNullOfOrNull { LocationInfoCollection.geti().get(it) }
        if (info != null) {
            val monitor = RainNotificationMonitor()
            monitor.setLocation(Location(info))
            monitor.startMonitoring()
            // Two requests on the same local day, so the monitor reports the second, as
            // RainNotificationMonitorTest checks.
            repeat(2) {
                val request = Host.geti().model.locationManager.createWeatherRequest(info.id, "current")
                request.clientItem = "rainWarning"
                val task = WeatherLoadTask(request)
                task.start()
                idleUntil { task.isFinished }
            }
        }

        val radar = ForecaWebClient()
        val times = radar.getCapabilities()?.times
        println("radar times: $times")
        if (times != null) {
            val newest = ForecaWebClient.ISO_FORMAT.parse(times.last())!!.time
            for (x in listOf(1, 4)) println("tile z=2 x=$x y=1: ${radar.getTile(x, 1, 2, 0, newest)?.size} bytes")
        }
    }
}
