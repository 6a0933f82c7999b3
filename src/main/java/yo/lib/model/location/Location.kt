/*
 * A place, known through its LocationInfo.
 */
package yo.lib.model.location

class Location(val info: LocationInfo)
