/*
 * Drives WeatherLoadController against a MockWebServer. Location ids starting with "bad" get a 404
 * with an error body; every other id gets info at latitude 51.5 and cloudy, rainy weather at 11.6
 * °C. Each test collects the ids that onWeatherLoaded dispatches and runs the main looper until
 * they arrive. Separate tests check ParallelTaskQueue, the sun's elevation and the icon choice
 * directly.
 */
package yo.host.ui.location.organizer

import android.os.Looper
import java.time.Instant
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.astro.EarthPosition
import rs.lib.astro.SunMoonStateComputer
import rs.lib.core.event.EventListener
import taskqueue.ParallelTaskQueue
import taskqueue.Task
import yo.host.Host
import yo.idleUntil
import yo.lib.gl.ui.weather.WeatherIconPicker
import yo.lib.model.weather.WeatherManager
import yo.lib.model.weather.model.Weather
import yo.setSetting

// The weather cache is one for the process, so each test loads ids of its own.
@RunWith(RobolectricTestRunner::class)
class WeatherLoadControllerTest {
    @get:Rule
    val server = MockWebServer()
    /**
     * JUnit builds a new test instance per method, so each test gets a fresh controller and list.
     */
    private val controller = WeatherLoadController()
    private val loaded = ArrayList<Any?>()

    @Before
    fun setUp() {
        // WeatherRequest reads this setting each time it builds a URL, so loads go to this test's
        // server.
        setSetting("weather_server_url", server.url("/weather").toString())
        server.dispatcher = object : Dispatcher() {
            // Every request must carry a location parameter, or the !! throws inside the
            // dispatcher.
            override fun dispatch(request: RecordedRequest) = request.requestUrl!!.queryParameter("location")!!.let {
                // The 404 still has a JSON body, which WeatherLoadTask parses into an answer
                // holding only the error text, finishing successfully with that error in the
                // record.
                if (it.startsWith("bad")) MockResponse().setResponseCode(404).setBody("""{"error":"unknown"}""")
                else MockResponse().setBody("""{"info":{"id":"$it","earthPosition":{"latitude":51.5,"longitude":0},
                    "timeZone":0},"weather":{"temperature":11.6,"sky":"cloudy","precipitation":"rain"}}""")
            }
        }
        controller.onWeatherLoaded.add(EventListener { loaded.add(it) })
    }

    /**
     * Looks up the record without creating one, so null shows that nothing was stored under the id
     * with the kind "current".
     */
    private fun record(id: String) = WeatherManager.geti().cache
        .getRecord(Host.geti().model.locationManager.createWeatherRequest(id, "current"), false)

    @Test
    fun loadsWeatherOfFavouriteLocations() {
        controller.loadWeather("ok1")
        controller.loadWeather("bad1")
        // A load counts as running right after the call, before any answer.
        assertTrue(controller.isLoading("ok1"))
        // Both the success and the 404 dispatch their id.
        idleUntil { loaded.size == 2 }
        assertEquals(setOf("ok1", "bad1"), loaded.toSet())
        // 11.6 rounds to 12 without a unit, and rain wins the icon: the prefix from
        // getIconBaseId(null) followed by the picker's "rain".
        assertEquals(LocationWeatherItem("12°", "weather_icon_default_rain"), controller.getWeather("ok1"))
        // The 404 answer carries no weather, so there is none to show.
        assertNull(controller.getWeather("bad1"))
        assertFalse(controller.hasError("ok1"))
        // The error text "unknown" from the 404 body marks bad1.
        assertTrue(controller.hasError("bad1"))
        assertFalse(controller.isLoading("ok1"))
    }

    @Test
    fun repeatedFailedAndExpiredLoads() {
        controller.loadWeather("ok2")
        controller.loadWeather("ok2")
        controller.loadWeather("bad2")
        idleUntil { loaded.size == 2 }
        // A second call while ok2 is loading sends no second request, so there are two requests in
        // all, one per id.
        assertEquals(2, server.requestCount)
        controller.cleanupTasks()
        controller.loadWeather("ok2")
        controller.loadWeather("bad2")
        // ok2's record is fresh for 30 minutes, so no new load starts; bad2's record holds an
        // error, so it loads again.
        assertFalse(controller.isLoading("ok2"))
        assertTrue(controller.isLoading("bad2"))
        // Expiring the record by hand hides its weather from getWeather.
        record("ok2")!!.expireTime = 0
        assertNull(controller.getWeather("ok2"))
    }

    @Test
    fun disposeDispatchesNothingAndDropsTheResult() {
        controller.loadWeather("ok3")
        controller.dispose()
        // Blocks until the server has received the request, so the request is already in flight
        // when the test goes on.
        server.takeRequest()
        // Gives the background thread time to post its result, which idle() then runs.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        // The task finished when the controller was disposed, so onLoaded returns early: nothing
        // is dispatched or cached.
        assertTrue(loaded.isEmpty())
        assertNull(record("ok3"))
    }

    @Test
    fun queueRunsAtMostThreeAtOnceAndFinishesOnce() {
        // A task that finishes only when done() is called, so the test controls each slot.
        class ManualTask : Task() {
            var started = false
            override fun start() { started = true }
            fun done() = finish(true)
        }
        val tasks = List(5) { ManualTask() }
        val queue = ParallelTaskQueue(3)
        var finishes = 0
        queue.onFinishSignal.add(EventListener { finishes++ })
        tasks.take(4).forEach { queue.add(it) }
        queue.start()
        // Three start, and the fourth waits.
        assertEquals(3, tasks.count { it.started })
        tasks[0].done()
        queue.add(tasks[4])
        // Finishing one freed a slot that the fourth task took at once, so the fifth, added while
        // three run, waits.
        assertEquals(4, tasks.count { it.started })
        // tasks[0] is already finished, so its done() is ignored. The others free slots in turn,
        // tasks[4] runs, and the last finish empties the queue.
        tasks.forEach { it.done() }
        // The finish signal fired once, not on every pass.
        assertEquals(1, finishes)
    }

    @Test
    fun iconFollowsTheSunAndTheWeather() {
        val computer = SunMoonStateComputer()
        val elevation = { time: String ->
            computer.setTime(Instant.parse(time).toEpochMilli())
            computer.compute(EarthPosition(51.5, 0.0)).sunElevation
        }
        // At latitude 51.5 the sun is above the horizon at midsummer noon GMT and below it at
        // midnight.
        assertTrue(elevation("2026-06-21T12:00:00Z") > 0)
        assertTrue(elevation("2026-06-21T00:00:00Z") < 0)
        val picker = WeatherIconPicker()
        // A clear sky at night gets the night form, and snow replaces the sky whatever the time.
        assertEquals("clear_night", picker.pickForDayTime(Weather(1f, "clear", "none"), true))
        assertEquals("snow", picker.pickForDayTime(Weather(1f, "clear", "snow"), true))
    }
}
