/*
 * Current GMT time in ms, the clock that cache expiry is compared with.
 */
package rs.lib.time

object TimeUtil {
    fun now() = System.currentTimeMillis()
}
