/*
 * Cache entry holding current weather; reading weather before it is set throws.
 */
package yo.lib.model.weather.model

import yo.lib.model.weather.cache.WeatherCacheRecord

class CurrentWeatherRecord : WeatherCacheRecord() {
    lateinit var weather: Weather

    override val isWeatherLoaded get() = this::weather.isInitialized
}
