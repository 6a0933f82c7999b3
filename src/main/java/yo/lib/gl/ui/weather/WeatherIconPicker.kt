/*
 * Maps a Weather to an icon name: rain under a clear sky gives "rain", and a clear sky at night
 * gives "clear_night".
 */
package yo.lib.gl.ui.weather

import yo.lib.model.weather.model.Weather

class WeatherIconPicker {
    /** Precipitation wins over the sky; clear and cloudy skies have a day and a night form. */
    fun pickForDayTime(weather: Weather, isNight: Boolean) = when {
        weather.precipitation != "none" -> weather.precipitation
        weather.sky == "overcast" -> weather.sky
        else -> weather.sky + if (isNight) "_night" else "_day"
    }
}
