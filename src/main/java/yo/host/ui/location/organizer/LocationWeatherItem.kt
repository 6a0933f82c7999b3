/*
 * Display text of a location's weather: the formatted temperature and the icon id.
 */
package yo.host.ui.location.organizer

data class LocationWeatherItem(val temperature: String, val iconId: String)
