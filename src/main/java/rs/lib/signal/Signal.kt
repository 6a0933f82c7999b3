/*
 * Keeps listeners in the order they were added and calls each with the dispatched value. A
 * listener added twice is called twice. Listeners added during a dispatch wait for the next one.
 */
package rs.lib.signal

import rs.lib.core.event.EventListener

class Signal<T> {
    private val listeners = ArrayList<EventListener>()

    fun add(listener: EventListener) {
        listeners.add(listener)
    }

    fun removeAll() {
        listeners.clear()
    }

    fun dispatch(value: T) {
        // A listener removed by an earlier one in this dispatch is not called.
        for (listener in listeners.toList()) {
            if (listener in listeners) listener.onEvent(value)
        }
    }
}
