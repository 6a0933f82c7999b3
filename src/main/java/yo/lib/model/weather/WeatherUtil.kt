/*
 * Rounds to a whole degree: 11.6 gives "12°", or "12°C" with the unit.
 */
package yo.lib.model.weather

import kotlin.math.roundToInt
import yo.lib.model.weather.model.Weather

object WeatherUtil {
    fun formatTemperature(weather: Weather, showUnit: Boolean) =
        weather.temperature.roundToInt().toString() + "°" + (if (showUnit) "C" else "")
}
