/*
 * Runs as a Task. start() fetches the request's URL on a new thread through the shared client,
 * parses the JSON with Gson and posts the answer back to the main looper, where onLoaded stores
 * the info and weather and finishes the task. A network error, a missing body or a failed parse
 * ends in finish(false) with nothing stored.
 */
package yo.lib.model.weather

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import okhttp3.Request
import rs.lib.Logger
import rs.lib.net.HttpClientProvider
import rs.lib.time.TimeUtil
import taskqueue.Task
import yo.lib.model.location.LocationInfo
import yo.lib.model.location.LocationInfoCollection
import yo.lib.model.weather.model.CurrentWeatherRecord
import yo.lib.model.weather.model.Weather

/** Downloads a location's info and current weather off the main thread and keeps them on it. */
class WeatherLoadTask(val request: WeatherRequest) : Task() {
    override fun start() {
        val url = request.url
        Thread {
            val answer = try {
                // A non-2xx status doesn't throw: its body is parsed like any other, so a 404
                // whose body is {"error":...} ends in finish(true) with the error text kept.
                HttpClientProvider.getClient().newCall(Request.Builder().url(url).build()).execute().use {
                    // An empty body makes Gson return null, which also ends in finish(false).
                    Gson().fromJson(it.body!!.string(), Answer::class.java)
                }
            } catch (e: Exception) {
                Logger.error(e)
                null
            }
            Handler(Looper.getMainLooper()).post { onLoaded(answer) }
        }.start()
    }

    private fun onLoaded(answer: Answer?) {
        // A cancelled task has finished already and drops its result.
        if (isFinished) return
        if (answer == null) return finish(false)
        answer.info?.let { LocationInfoCollection.geti().put(it) }
        // The cast always holds here, because WeatherCache only creates CurrentWeatherRecord.
        val record = WeatherManager.geti().cache.getRecord(request, true) as CurrentWeatherRecord
        record.error = answer.error
        // An answer without weather leaves the earlier weather in place, while error is
        // overwritten even with null.
        answer.weather?.let { record.weather = it }
        // The record is fresh for 30 minutes from now, whether or not the answer carried weather.
        record.expireTime = TimeUtil.now() + 30 * 60 * 1000L
        finish(true)
    }

    /** The weather server's answer: the location's info and weather, or an error text. */
    private class Answer(val info: LocationInfo?, val weather: Weather?, val error: String?)
}
