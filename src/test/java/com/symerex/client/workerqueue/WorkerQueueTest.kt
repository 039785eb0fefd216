/*
 * Checks a single named worker queue. A task made from a lambda runs on the queue's thread and
 * hands its result to a callback, a scheduled task can be cancelled before it runs, scheduling
 * twice throws, and runSync is refused off the worker thread. Callbacks arrive on another thread,
 * so latches with a five-second limit wait for them.
 */
package com.symerex.client.workerqueue

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

class WorkerQueueTest {

    /**
     * JUnit creates a test instance per method, so each test gets its own queue, whose thread is
     * named test-worker.
     */
    private val queue = WorkerQueue("test-worker")

    @Test
    fun submittedTaskRunsOnTheWorkerThreadAndReportsItsResult() {
        val thread = AtomicReference<String>()
        val result = AtomicReference<Int>()
        val done = CountDownLatch(1)
        val task = queue.createTask {
            thread.set(Thread.currentThread().name)
            41 + 1
        }

        // The latch is counted down after the result is stored, so the await below also makes that
        // stored value visible to this thread.
        task.submitToQueue({ value: Int -> result.set(value); done.countDown() }, {})

        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(42, result.get())
        assertEquals("test-worker", thread.get())
    }

    @Test
    fun cancelledTaskNeverRunsAndFiresItsCancelCallback() {
        val ran = AtomicReference(false)
        val cancelled = CountDownLatch(1)
        val task = queue.createTask { ran.set(true) }

        // An hour's delay makes sure the task is still pending when it is cancelled.
        task.scheduleOnQueue(1, TimeUnit.HOURS) { cancelled.countDown() }
        assertTrue(task.isUnderwayOrScheduled())

        assertTrue(task.tryToCancel())
        assertTrue(cancelled.await(5, TimeUnit.SECONDS))
        assertFalse(ran.get())
        assertFalse(task.isUnderwayOrScheduled())
    }

    @Test(expected = IllegalStateException::class)
    fun schedulingATaskThatIsAlreadyScheduledThrows() {
        val task = queue.createTask { Unit }
        task.scheduleOnQueue(1, TimeUnit.HOURS)
        // The first schedule is still pending, so this second one throws IllegalStateException.
        task.scheduleOnQueue(1, TimeUnit.HOURS)
    }

    @Test(expected = IllegalThreadStateException::class)
    fun runSyncOffTheWorkerThreadIsRefused() {
        // Called from the test thread instead of test-worker, so runSync throws
        // IllegalThreadStateException.
        queue.createTask { Unit }.runSync()
    }
}
