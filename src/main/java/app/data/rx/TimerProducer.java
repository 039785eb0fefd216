/*
 * Drives an Observable of ticks 0, 1, 2 and so on, with a delay before each. It uses one scheduler
 * worker created at construction. The tick counter and worker are fields, so every subscription
 * shares them. call ties the worker to the subscriber, so unsubscribing cancels the pending step.
 */
package app.data.rx;

import rx.Subscriber;
import rx.functions.Func1;
import rx.Observable;
import rx.Scheduler;

import java.util.concurrent.TimeUnit;

/**
 * Emits an increasing tick, each after a delay computed from the tick number.
 */
public final class TimerProducer implements Observable.OnSubscribe {
    public final Scheduler scheduler;

    public final Scheduler.Worker worker;

    public final TimeUnit timeUnit;

    public final Func1 delayFunction;

    public long tick;

    public TimerProducer(Scheduler s, Func1 d, TimeUnit u) {
        scheduler = s;
        delayFunction = d;
        timeUnit = u;
        tick = 0;
        worker = scheduler.createWorker();
    }

    public final void scheduleRecursive(final Subscriber<? super Long> observer) {
        // The delay comes from the tick about to be emitted. With tick×100 ms, tick 0 goes out at
        // once, 1 after 100 ms and 2 after 200 more. delayFunction must return a Long. An error
        // from onNext stops the worker before reaching onError.
        worker.schedule(() -> {
            if (!observer.isUnsubscribed()) {
                try {
                    observer.onNext(tick++);
                    scheduleRecursive(observer);
                } catch (Throwable t) {
                    worker.unsubscribe();
                    observer.onError(t);
                }
            } else {
                worker.unsubscribe();
            }
        }, (long) delayFunction.call(tick), timeUnit);
    }

    @Override
    public void call(Object subscriber) {
        Subscriber<? super Long> observer = (Subscriber) subscriber;
        observer.add(worker);
        scheduleRecursive(observer);
    }
}
