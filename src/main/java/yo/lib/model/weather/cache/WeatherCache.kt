/*
 * Keys records by locationId/requestId. On a miss, getRecord with create set adds an empty
 * CurrentWeatherRecord; otherwise a miss gives null.
 */
package yo.lib.model.weather.cache

import yo.lib.model.weather.WeatherRequest
import yo.lib.model.weather.model.CurrentWeatherRecord

class WeatherCache {
    private val records = HashMap<String, WeatherCacheRecord>()

    fun getRecord(request: WeatherRequest, create: Boolean): WeatherCacheRecord? {
        val key = request.locationId + "/" + request.requestId
        return records[key] ?: if (create) CurrentWeatherRecord().also { records[key] = it } else null
    }
}
