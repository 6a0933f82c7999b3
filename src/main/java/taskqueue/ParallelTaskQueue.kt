/*
 * Takes tasks in the order they were added and starts them while fewer than maxParallel run; each
 * finish frees a slot and pulls the next task. Adding a task after start() launches it at once if
 * a slot is free. onFinishSignal fires only the first time the queue runs empty.
 */
package taskqueue

import rs.lib.core.event.EventListener
import rs.lib.signal.Signal

/** Runs at most maxParallel tasks at once and finishes once none is running or waiting. */
class ParallelTaskQueue(private val maxParallel: Int) {
    val onFinishSignal = Signal<ParallelTaskQueue>()
    private val waiting = ArrayDeque<Task>()
    private var running = 0
    private var isStarted = false
    private var isFinished = false

    fun add(task: Task) {
        waiting.add(task)
        if (isStarted) next()
    }

    fun start() {
        isStarted = true
        next()
    }

    private fun next() {
        while (running < maxParallel && waiting.isNotEmpty()) {
            val task = waiting.removeFirst()
            // A task cancelled while it waited is dropped without taking a slot.
            if (task.isFinished) continue
            running++
            task.onFinishSignal.add(EventListener {
                running--
                next()
            })
            task.start()
        }
        // Also reached by start() with nothing queued, which finishes the queue at once.
        // isFinished keeps later empty passes from dispatching again, even after more tasks were
        // added.
        if (running == 0 && waiting.isEmpty() && !isFinished) {
            isFinished = true
            onFinishSignal.dispatch(this)
        }
    }
}
