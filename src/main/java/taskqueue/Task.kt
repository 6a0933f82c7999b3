/*
 * Subclasses do their work in start() and call finish. Calls to finish or cancel after the first
 * are ignored, so listeners see exactly one finish and isSuccess keeps the first result.
 */
package taskqueue

import rs.lib.signal.Signal

/** A task finishes once, on the main thread; cancel() finishes it at once as not successful. */
abstract class Task {
    val onFinishSignal = Signal<Task>()
    var isFinished = false
        private set
    var isSuccess = false
        private set

    abstract fun start()

    fun cancel() {
        finish(false)
    }

    protected fun finish(success: Boolean) {
        if (isFinished) return
        isFinished = true
        isSuccess = success
        onFinishSignal.dispatch(this)
    }
}
