/*
 * Supplies the RxJava schedulers for I/O, main-thread and new-thread work.
 */
package d.a.a.a.b.di.scheduler

import rx.Scheduler

interface SchedulerProvider {
    fun ioScheduler(): Scheduler
    fun mainThreadScheduler(): Scheduler
    fun newThreadScheduler(): Scheduler
}
