/*
 * Computes the sun's altitude above the horizon, in degrees, for a place and a GMT time in ms set
 * beforehand. Until setTime is called, the time is 0, the epoch.
 */
package rs.lib.astro

import java.util.Date
import org.shredzone.commons.suncalc.SunPosition

class SunMoonStateComputer {
    private var time = 0L

    fun setTime(gmt: Long) {
        time = gmt
    }

    fun compute(position: EarthPosition): SunMoonState {
        val sun = SunPosition.compute().on(Date(time)).at(position.latitude, position.longitude).execute()
        return SunMoonState(sun.altitude)
    }

    class SunMoonState(val sunElevation: Double)
}
