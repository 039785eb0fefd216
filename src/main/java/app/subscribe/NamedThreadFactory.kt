/*
 * Creates threads named with a shared counter that starts at 1, such as "Uninterruptable-1", then
 * "Uninterruptable-2".
 */
package app.subscribe

import app.util.newBuilderOf
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class NamedThreadFactory : ThreadFactory {
    private val counter = AtomicInteger(0)
    override fun newThread(r: Runnable?) = Thread(r, newBuilderOf("Uninterruptable-").append(counter.incrementAndGet()).toString())
}
