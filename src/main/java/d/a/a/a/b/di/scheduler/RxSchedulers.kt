/*
 * Production SchedulerProvider that maps each role to a standard RxJava 1 scheduler: the io pool,
 * the Android main thread, or a new thread.
 */
package d.a.a.a.b.di.scheduler

import rx.Scheduler
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class RxSchedulers : SchedulerProvider {
    override fun ioScheduler(): Scheduler {
        return Schedulers.io()
    }

    override fun mainThreadScheduler(): Scheduler {
        return AndroidSchedulers.mainThread()
    }

    override fun newThreadScheduler(): Scheduler {
        return Schedulers.newThread()
    }
}
