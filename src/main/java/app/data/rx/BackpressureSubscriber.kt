package app.data.rx

import app.subscribe.TimeUtil
import rx.Subscriber

/**
 * Subscriber that requests one item at a time, asking for the next one after each
 * item is handled unless it is done.
 */
abstract class BackpressureSubscriber<T> : Subscriber<T>() {

    var lastTimestamp = 0L
    var done = false

    override fun onStart() {
        // Records the start time in server seconds.
        lastTimestamp = TimeUtil.serverNowSeconds()
        // Asks for one item instead of an unbounded stream.
        request(1)
    }

    /**
     * Handle the item passed from the observable.
     * @param item item passed from emitter
     */
    abstract fun handleItem(item: T)

    /** Asks for n more items, so an owner can resume a subscriber it marked done. */
    fun requestMore(n: Long) {
        request(n)
    }

    final override fun onNext(item: T) {
        handleItem(item)
        // If handleItem sets done, nothing more is requested and no further items arrive.
        if(!done) {
            // request the next item
            request(1)
        }
    }
}
