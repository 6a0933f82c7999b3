/*
 * Holds the app's one LocationManager, reached as Host.geti().model.
 */
package yo.host.model

import yo.lib.model.location.LocationManager

class HostModel {
    val locationManager = LocationManager()
}
