/*
 * Runs a Runnable on the computation scheduler a fixed delay after each value pushed to trigger.
 * schedule must be called before pushing, or the emissions are lost.
 */
package app.data.rx

import rx.Subscription
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class DelayedAction @JvmOverloads constructor(private val action: Runnable,
                    private val errorAction: Action1<Throwable>? = null,
                    private val delay: Long = 5,
                    private val unit: TimeUnit = TimeUnit.SECONDS) {

    @JvmField val trigger: PublishSubject<Boolean> = PublishSubject.create<Boolean>()
    @JvmField var subscription: Subscription? = null

    fun schedule() {
        // Drops any earlier subscription, so repeated schedule calls leave only one pipeline
        // active.
        subscription?.unsubscribe()
        // Each trigger emission is delayed on its own, so with the defaults, two emissions 1
        // second apart run the action twice, 5 seconds after each one.
        subscription = trigger.delay(delay, unit)
                .subscribeOn(Schedulers.computation())
                .subscribe(Action1 { action.run() }, Action1 { errorAction?.call(it) })
    }
}
