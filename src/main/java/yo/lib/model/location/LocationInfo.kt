package yo.lib.model.location

import rs.lib.astro.EarthPosition

/** Read by Gson from the weather server's answer; timeZone is the offset from GMT in hours. */
class LocationInfo(val id: String, val earthPosition: EarthPosition, val timeZone: Float)
