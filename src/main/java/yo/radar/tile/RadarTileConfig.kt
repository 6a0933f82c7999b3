/*
 * Radar service settings, read from preferences on each access so changes apply at once. The base
 * URL defaults to localhost:8790, and login and password are null when unset.
 */
package yo.radar.tile

import yo.host.model.options.AppPreferences

class RadarTileConfig {
    val baseUrl: String get() = AppPreferences.getStringPreference("radar_base_url", "http://localhost:8790/radar/")
    val login: String? get() = AppPreferences.getStringPreference("radar_login", null)
    val password: String? get() = AppPreferences.getStringPreference("radar_password", null)

    companion object {
        private val instance = RadarTileConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
