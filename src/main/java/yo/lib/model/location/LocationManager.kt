/*
 * Creates a WeatherRequest from a location id and a request kind.
 */
package yo.lib.model.location

import yo.lib.model.weather.WeatherRequest

class LocationManager {
    fun createWeatherRequest(locationId: String, requestId: String) = WeatherRequest(locationId, requestId)
}
