/*
 * Process-wide holder of the one WeatherCache, reached through geti().
 */
package yo.lib.model.weather

import yo.lib.model.weather.cache.WeatherCache

class WeatherManager {
    val cache = WeatherCache()

    companion object {
        private val instance = WeatherManager()

        fun geti() = instance
    }
}
