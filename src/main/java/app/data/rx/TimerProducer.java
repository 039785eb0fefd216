package app.data.rx;

import c0.b0_2;
import c0.e0.n;
import c0.p;
import c0.s_2;

import java.util.concurrent.TimeUnit;

/**
 * Emits an increasing tick, each after a delay computed from the tick number.
 */
public final class TimerProducer implements p.a {
    public final s_2 scheduler;

    public final s_2.a worker;

    public final TimeUnit timeUnit;

    public final n delayFunction;

    public long tick;

    public TimerProducer(s_2 s, n d, TimeUnit u) {
        scheduler = s;
        delayFunction = d;
        timeUnit = u;
        tick = 0;
        worker = scheduler.createWorker();
    }

    /**
     * The next tick is scheduled only after onNext returns, so ticks never overlap. Each delay
     * comes from the tick about to be emitted, starting at 0.
     */
    public final void scheduleRecursive(final b0_2<? super Long> observer) {
        worker.a(() -> {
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
        b0_2<? super Long> observer = (b0_2) subscriber;
        // Unsubscribing the subscriber then cancels any pending tick.
        observer.add(worker);
        scheduleRecursive(observer);
    }
}
