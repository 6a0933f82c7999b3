/*
 * Latitude and longitude in degrees, as handed to the sun computation.
 */
package rs.lib.astro

class EarthPosition(val latitude: Double, val longitude: Double)
