package com.symerex.client.workerqueue

import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Simple thread queue. Manages a single worker thread.
 *
 * Combines a [ScheduledExecutorService] with record keeping for cancellation (via [Future] instances)
 * and unified result callbacks (via [CallbackPair] instances). 
 */
class WorkerQueue(threadName: String) {
    /** Worker thread type, checked by [WorkerTaskWithArg.assertOnWorkerThread] */
    inner class WorkerThread(runnable: Runnable, threadName: String) : Thread(runnable, threadName)

    /** Underlying executor service instance that handles thread loop, synchronization, running submitted tasks, etc. */
    val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { r -> WorkerThread(r, threadName) }


    /**
     * Pairs of callbacks for a particular task. Either, but not both, [onResult] or [onCancelled] may be fired.
     */
    data class CallbackPair<RESULT>(val onResult: (RESULT) -> Unit, val onCancelled: () -> Unit)

    /**
     * Abstract class implementing all common operations of a worker task with or without an argument.
     *
     * This class handles submission, scheduling, and cancellation of tasks on the worker queue, and ensures thread
     * safety. Subclasses implement [taskBody] to define the actual operation.
     */
    abstract class WorkerTaskWithArg<ARG, RESULT>(val queue: WorkerQueue) {
        /** lock governing future and scheduledCount */
        private val taskLock = ReentrantLock()

        /** Count of schedule and sync-run calls; a [WorkerTaskRunnable] only runs the task if its offset
         * still matches.
         */
        private var scheduledCount = 0
        /** Current cancelable future if scheduled, or null otherwise. */
        private var futureTask: Future<*>? = null

        /** the list of pending callbacks to invoke when task finishes or is canceled. This is synchronized. */
        private val callbacks: MutableList<CallbackPair<RESULT>> = ArrayList()

        /**
         * Adds callbacks to invoke onResult or onCancelled when this task is invoked or cancelled.
         *
         * @param onComplete a callback invoked when the task completes, posted to the queue.
         * @param onCancelled optional callback to invoke if the operation is later canceled, also posted to the queue.
         * @return true if the callback was successfully added (i.e. [isUnderwayOrScheduled] was true), false otherwise.
         */
        fun addCallback(onComplete: () -> Unit, onCancelled: (() -> Unit) = {}) : Boolean {
            // The lambda takes a parameter, so this resolves to the (RESULT) overload instead of
            // calling itself.
            return addCallback({ _ -> onComplete() }, onCancelled)
        }
        fun addCallback(onResult: (RESULT) -> Unit, onCancelled: (() -> Unit) = {}) : Boolean {
            synchronized(callbacks) {
                // A task that is neither scheduled nor locked refuses new callbacks, since nothing
                // would ever fire them.
                if (isUnderwayOrScheduled()) {
                    callbacks.add(CallbackPair(onResult, onCancelled))
                    return true
                } else {
                    return false
                }
            }
        }

        fun assertOnWorkerThread() {
            // The check is by thread class, so a thread of any WorkerQueue passes.
            if (Thread.currentThread() !is WorkerThread)
                throw IllegalThreadStateException("Must call from worker thread")
        }

        /** implements shared behavior of 'submission actions' (schedule and runSync), to throw if an unexpected
         * submission overlaps another attempted submission or scheduled invocation.
         */
        private inline fun <R> assertTaskNotUnderwayOrScheduledAndThen(block: () -> R): R {
            val taskLock = this.taskLock
            // tryLock, not lock: a submission that meets a held lock throws instead of waiting. On
            // the worker thread during taskBody the reentrant lock is acquired again, so this
            // passes.
            if (!taskLock.tryLock())
                throw IllegalStateException("tried to schedule task instance that is already underway. cancel it first.")

            try {
                if (futureTask != null)
                    throw IllegalStateException("tried to schedule task instance that is already scheduled. cancel it first.")

                return block()
            } finally {
                taskLock.unlock()
            }
        }

        /** used internally by [WorkerTaskRunnable] to handle scheduling logic and the actual 'taskBody' call */
        fun run(runOffset: Int, arg: ARG) {
            assertOnWorkerThread()

            // check that the operation hasn't been canceled since the count was last updated, else skip it
            var action: RESULT? = null
            // The lock is held for the whole body. Meanwhile, schedule, runSync and tryToCancel
            // from other threads fail their tryLock, and isUnderwayOrScheduled reports true.
            taskLock.withLock {
                // A queued runnable runs the body only if no later schedule or runSync has bumped
                // the count and its future is still attached. A cancelled or superseded run is
                // skipped without firing callbacks.
                if (runOffset == scheduledCount && futureTask != null) {
                    // Cleared before the body runs. The lock is reentrant on this thread and no
                    // future remains, so taskBody may reschedule this same task.
                    futureTask = null
                    action = taskBody(arg)
                }
            }

            action?.apply {
                synchronized(callbacks) {
                    // submit all callbacks to the queue... and empty callback queue
                    for (callbackPair in callbacks)
                        // Posted rather than called here, so callbacks run later on the worker
                        // thread without this task's locks held.
                        queue.executor.submit {
                            callbackPair.onResult(this)
                        }
                    callbacks.clear()
                }
            }
        }

        /**
         * Abstract entry point of implementation. Should execute the actual task.
         *
         * We enforce a single point of entry to ensure the task behaves uniformly and the lock is held. Initialization
         * and arg persistence is up to the implementor.
         */
        abstract fun taskBody(arg: ARG) : RESULT

        /** inline convenience to try acquiring a lock, and doing something if so. */
        private inline fun tryLock(lock: Lock, block:() -> Unit) : Boolean {
            val success = lock.tryLock()
            if (success) {
                try {
                    block()
                } finally {
                    lock.unlock()
                }
            }
            return success
        }

        /**
         * Whether this task is definitely underway, scheduled, or may be imminently.
         *
         * May return true if we try to lock the task and it is locked.
         *
         * @return true if in one of the above states, false otherwise.
         */
        fun isUnderwayOrScheduled() : Boolean {
            // try and avoid waiting on the lock... if busy, assume it is underway.
            if (!taskLock.tryLock())
                return true

            try {
                // whether there's a cancelable future attached. this is the assurance that we won't have lost
                // an imminently-scheduled job and thus made a duplicate call.
                return futureTask != null
            } finally {
                taskLock.unlock()
            }
        }

        /**
         * Invokes the action immediately on the calling thread. This thread must be the workerqueue thread.
         *
         * @return Result of [taskBody] as if the task had been submitted via [submitToQueue]
         */
        fun runSync(arg: ARG) = assertTaskNotUnderwayOrScheduledAndThen {
            assertOnWorkerThread()

            var result : RESULT
            taskLock.withLock {
                // Bumping the count means any runnable still queued from an earlier schedule no
                // longer matches and is skipped.
                ++scheduledCount

                result = taskBody(arg)
            }

            // Fire callbacks ourselves, in a queued execution as normal.
            synchronized(callbacks) {
                // submit all callbacks to the queue... and empty callback queue
                for (callbackPair in callbacks)
                    queue.executor.submit {
                        callbackPair.onResult(result)
                    }
                callbacks.clear()
            }

            result
        }

        fun scheduleOnQueue(
            arg: ARG,
            delay: Long,
            timeUnit: TimeUnit,
            onComplete: (RESULT) -> Unit = {},
            onCancelled: (() -> Unit) = {}
        ) {
            // Held while the future is attached. A concurrent addCallback then either finds no
            // future and is refused, or adds after this pair.
            synchronized(callbacks) {
                assertTaskNotUnderwayOrScheduledAndThen {
                    callbacks.add(CallbackPair(onComplete, onCancelled))

                    // Each schedule gets a new offset, e.g. count 3 becomes 4, and only a runnable
                    // carrying 4 may run the body.
                    val offset = ++scheduledCount
                    futureTask = queue.executor.schedule(WorkerTaskRunnable(offset, arg), delay, timeUnit)
                }
            }
        }

        fun submitToQueue(
            arg: ARG,
            onComplete: () -> Unit = {},
            onCancelled: () -> Unit = {}
        ) {
            // Same overload choice: the one-parameter lambda picks the (RESULT) version.
            submitToQueue(arg, { _ -> onComplete() }, onCancelled)
        }

        fun submitToQueue(
            arg: ARG,
            onComplete: (RESULT) -> Unit = {},
            onCancelled: () -> Unit = {}
        ) {
            // A zero delay runs as soon as the single worker thread is free, after tasks already
            // queued.
            scheduleOnQueue(arg, 0, TimeUnit.SECONDS, onComplete, onCancelled)
        }

        private inner class WorkerTaskRunnable(runOffset: Int, arg: ARG) : Runnable {
            val runOffset = runOffset
            val arg = arg

            override fun run() {
                this@WorkerTaskWithArg.run(runOffset, arg)
            }
        }

        fun tryToCancel(): Boolean {
            // cancel the cancelable future we scheduled that points to this op if we're able... and clear it.
            tryLock(taskLock) {
                // if there's a scheduled future, cancel it...
                if (futureTask != null && futureTask!!.cancel(false)) {
                    futureTask = null

                    // submit all callbacks to the queue... and empty callback queue
                    synchronized(callbacks) {
                        for (callbackPair in callbacks)
                            // Cancel callbacks are posted to the queue like result callbacks,
                            // never run on the cancelling thread.
                            queue.executor.submit(Runnable(callbackPair.onCancelled))
                        callbacks.clear()
                    }

                    return true
                }
            }

            return false
        }
    }

    /** A no-arg worker task instance. Delegates to a [WorkerTaskWithArg] with a [Unit] argument. */
    abstract class WorkerTask<RESULT>(val queue: WorkerQueue) {
        /** inner delegate for actual task, forwarded too. We effectively defer to one of these. */
        private val realTask = object : WorkerTaskWithArg<Unit, RESULT>(queue) {
            override fun taskBody(arg: Unit): RESULT {
                return this@WorkerTask.taskBody()
            }
        }

        abstract fun taskBody() : RESULT

        fun addCallback(onComplete: () -> Unit, onCancelled: (() -> Unit) = {}) = realTask.addCallback(onComplete, onCancelled)
        fun addCallback(onComplete: (RESULT) -> Unit, onCancelled: (() -> Unit) = {}) =
            realTask.addCallback({ result -> onComplete(result) }, onCancelled)
        fun isUnderwayOrScheduled() = realTask.isUnderwayOrScheduled()
        fun runSync() = realTask.runSync(Unit)
        fun scheduleOnQueue(delay: Long, timeUnit: TimeUnit, onCancelled: (() -> Unit) = {}) {
            realTask.scheduleOnQueue(Unit, delay, timeUnit, { _ -> }, onCancelled)
        }
        fun submitToQueue() {
            // `{ -> }` has no parameter, which selects the () -> Unit overload. Calling with no
            // arguments would resolve to this function again.
            submitToQueue({ -> }, {})
        }
        fun submitToQueue(onComplete: () -> Unit = {}, onCancelled: () -> Unit = {}) {
            realTask.submitToQueue(Unit, onComplete, onCancelled)
        }
        fun submitToQueue(onComplete: (RESULT) -> Unit = {}, onCancelled: () -> Unit = {}) {
            realTask.submitToQueue(Unit, onComplete, onCancelled)
        }
        fun tryToCancel() = realTask.tryToCancel()
    }

    /**
     * Wraps a lambda as a WorkerTask bound to this queue. Each call returns a separate task with
     * its own lock and count.
     */
    fun <RESULT> createTask(execution: () -> RESULT) : WorkerTask<RESULT> {
        return object : WorkerTask<RESULT>(this) {
            override fun taskBody() = execution()
        }
    }
}
