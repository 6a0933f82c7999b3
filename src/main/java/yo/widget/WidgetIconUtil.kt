/*
 * Icon id prefix for a theme; a null theme gives "weather_icon_default_".
 */
package yo.widget

object WidgetIconUtil {
    fun getIconBaseId(theme: String?) = "weather_icon_" + (theme ?: "default") + "_"
}
