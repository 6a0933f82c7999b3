/*
 * Describes one weather load and builds its URL from the server setting, read anew each time, plus
 * the request and location query parameters and an optional citem.
 */
package yo.lib.model.weather

import okhttp3.HttpUrl.Companion.toHttpUrl
import yo.host.model.options.AppPreferences

class WeatherRequest(val locationId: String, val requestId: String) {
    var clientItem: String? = null

    val url: String
        get() {
            // toHttpUrl throws IllegalArgumentException if the setting is not an http or https
            // URL.
            val server = AppPreferences.getStringPreference("weather_server_url", "http://localhost:8790/weather")
            val builder = server.toHttpUrl().newBuilder()
                .addQueryParameter("request", requestId)
                .addQueryParameter("location", locationId)
            clientItem?.let { builder.addQueryParameter("citem", it) }
            return builder.build().toString()
        }
}
