/*
 * Tracks loads of current weather for a list of locations and turns cached results into a
 * temperature string plus a day or night icon id. loadWeather creates one task per location id,
 * stores it in a map and adds it to a queue that runs up to three tasks at once; the queue is
 * created lazily and dropped once it drains. Each finished task that is still in the map
 * dispatches onWeatherLoaded with its location id. isLoading, hasError and getWeather combine that
 * map with the cache record for the same "current" request.
 */
package yo.host.ui.location.organizer

import rs.lib.Logger
import rs.lib.astro.SunMoonStateComputer
import rs.lib.core.event.EventListener
import rs.lib.signal.Signal
import rs.lib.time.TimeUtil
import rs.lib.util.Assert
import taskqueue.ParallelTaskQueue
import yo.host.Host
import yo.lib.gl.ui.weather.WeatherIconPicker
import yo.lib.model.location.LocationInfo
import yo.lib.model.location.LocationInfoCollection
import yo.lib.model.weather.WeatherLoadTask
import yo.lib.model.weather.WeatherManager
import yo.lib.model.weather.WeatherUtil
import yo.lib.model.weather.cache.WeatherCacheRecord
import yo.lib.model.weather.model.CurrentWeatherRecord
import yo.widget.WidgetIconUtil

class WeatherLoadController {
    private val mySunMoonStateComputer by lazy { SunMoonStateComputer() }
    /**
     * Null while nothing runs; loadWeather creates the queue and onAllTasksFinished clears it, so
     * a later load starts a fresh queue.
     */
    private var queue: ParallelTaskQueue? = null
    val onWeatherLoaded = Signal<String>()
    /**
     * Keyed by location id; entries stay after their task finishes, so finished loads can be told
     * from absent ones until cleanupTasks or removeTask drops them.
     */
    private val tasks = HashMap<String, WeatherLoadTask>()
    private val iconPicker = WeatherIconPicker()

    fun dispose() {
        Logger.debug("WeatherLoadController", "dispose")
        onWeatherLoaded.removeAll()
        // Listeners are removed before cancel, so no finish callback from these tasks reaches this
        // controller.
        for (entry in tasks.entries) {
            entry.value.onFinishSignal.removeAll()
            entry.value.cancel()
        }
        tasks.clear()
    }

    fun isLoading(locationId: String): Boolean {
        Assert.checkMainThread()
        val task = tasks[locationId]
        return if (task == null) false else task.isFinished == false
    }

    fun cleanupTasks() {
        val iterator = tasks.entries.iterator()
        while (true) {
            if (!iterator.hasNext()) {
                return
            }
            val locationId = iterator.next().key
            // An entry survives only with no error and a cache record; a failed load, or a running
            // load with no record yet, is removed so loadWeather can start it again.
            if (!hasError(locationId) && getCacheRecord(locationId) != null) {
                continue
            }
            iterator.remove()
        }
    }

    /**
     * Returns true if weather loading for the location has failed
     */
    fun hasError(locationId: String): Boolean {
        Assert.checkMainThread()
        val task = tasks[locationId]
        if (task == null) return false

        // A failed task counts as an error even if an older cache record exists.
        if (task.isFinished && !task.isSuccess) {
            return true
        }

        val record = getCacheRecord(locationId)
        if (record == null) return false
        // With a record present, a stored error or weather not loaded counts as failure, even
        // while a task runs.
        return record.error != null || !record.isWeatherLoaded
    }

    /**
     * Returns the temperature string and icon id, or null if no up-to-date weather is available
     */
    fun getWeather(locationId: String): LocationWeatherItem? {
        Assert.checkMainThread()
        val record = getCacheRecord(locationId)
        if (record == null || !record.isWeatherLoaded) {
            return null
        }

        val task = tasks[locationId]
        // A record that is not updated is still shown while its task runs or when no task exists;
        // only after the task finishes is the stale value hidden.
        if (!record.isUpdated && task != null && task.isFinished) {
            Logger.debug("WeatherLoadController", "getWeather: expired %s", locationId)
            return null
        }

        // The cast relies on the "current" request producing a CurrentWeatherRecord.
        val weather = (record as CurrentWeatherRecord).weather
        val temperatureString = WeatherUtil.formatTemperature(weather, false)
        val location = LocationInfoCollection.geti().get(locationId)
        Assert.assertNotNull(location, "Ouch!")
        val moment = TimeUtil.now()
        val isNight = isNight(moment, location)
        val picked = iconPicker.pickForDayTime(weather, isNight)

        val themeId = WidgetIconUtil.getIconBaseId(null)
        // The icon id is the theme base id joined with the picked icon's value.
        val id = themeId + picked
        return LocationWeatherItem(temperatureString, id)
    }

    private fun getCacheRecord(locationId: String): WeatherCacheRecord? {
        val host = Host.geti()
        val model = host.model
        val request = model.locationManager.createWeatherRequest(locationId, "current")
        val manager = WeatherManager.geti()
        return manager.cache.getRecord(request, false)
    }

    fun removeTask(locationId: String) {
        tasks.remove(locationId)
    }

    fun loadWeather(locationId: String) {
        Assert.checkMainThread()
        val t = this
        Logger.debug("WeatherLoadController", "loadWeather: $locationId")

        // A duplicate call fails the assertion; where that does not stop execution, the return
        // keeps the existing task.
        Assert.assertFalse(t.tasks.containsKey(locationId), "Ouch!")
        if (t.tasks.containsKey(locationId)) return

        val host = Host.geti()
        val model = host.model

        val request = model.locationManager.createWeatherRequest(locationId, "current")
        request.clientItem = "favoriteLocations"

        val task = WeatherLoadTask(request)
        task.onFinishSignal.add(EventListener { onWeatherTaskFinished(task) })
        t.tasks[locationId] = task

        var _queue = t.queue
        if (_queue == null) {
            // Allows up to three weather loads to run in parallel.
            _queue = ParallelTaskQueue(3)
        }
        _queue.add(task)

        // A newly created queue gets its finish listener and is started once
        if (t.queue == null) {
            _queue.onFinishSignal.add(EventListener { onAllTasksFinished() })
            t.queue = _queue
            _queue.start()
        }
    }

    private fun onAllTasksFinished() {
        Logger.debug("WeatherLoadController", "onAllTasksFinished")
        // Fires once the queue drains, so the next loadWeather builds and starts a new queue.
        this.queue = null
    }

    private fun onWeatherTaskFinished(task: WeatherLoadTask) {
        Assert.checkMainThread()
        val t = this
        val locationId = task.request.locationId
        Logger.debug("WeatherLoadController", "onWeatherTaskFinished: $locationId, success=${task.isSuccess}")
        // Skips tasks already dropped by removeTask or cleanupTasks.
        if (!t.tasks.containsKey(locationId)) return

        t.onWeatherLoaded.dispatch(locationId)
    }

    private fun isNight(time: Long, info: LocationInfo): Boolean {
        val computer = mySunMoonStateComputer
        computer.setTime(time)
        val sunElevation = computer.compute(info.earthPosition).sunElevation
        // A sun elevation below zero counts as night; for example, -0.5 gives the night icon.
        return (sunElevation < 0)
    }
}
