/*
 * A single-method callback that Signal calls with each dispatched value.
 */
package rs.lib.core.event

fun interface EventListener {
    fun onEvent(event: Any?)
}
