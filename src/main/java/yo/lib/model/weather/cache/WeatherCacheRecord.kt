/*
 * Base cache entry, an error text plus an expiry. It is fresh only while now is before expireTime,
 * so 0 means stale.
 */
package yo.lib.model.weather.cache

import rs.lib.time.TimeUtil

open class WeatherCacheRecord {
    var error: String? = null

    /** GMT time in ms until which the record is fresh */
    var expireTime = 0L

    open val isWeatherLoaded get() = false

    val isUpdated get() = TimeUtil.now() < expireTime
}
