package yo.lib.model.weather.model

/** temperature in °C; sky clear|cloudy|overcast; precipitation none|rain|snow */
class Weather(val temperature: Float, val sky: String, val precipitation: String)
