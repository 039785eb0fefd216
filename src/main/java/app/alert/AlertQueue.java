package app.alert;

import app.data.rx.BufferedSubject;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.Scheduler;
import rx.subjects.PublishSubject;

/**
 * A singleton implementation of Alert Queue.
 * It manages queue of {@link BaseAlert} objects with help of {@link BufferedSubject}
 * <br><br>
 * Alerts and derivative are fire-and-forget, you don't need to
 * storage-ize them anywhere. They should be created at their
 * place of occurrence, then enqueued. They will be processed from queue
 * with "First-In-First-Out" order.
 * <br><br>
 */
public final class AlertQueue {

  /* ~~~ Static Fields ~~~~~~~~~~~~ */

  public static AlertQueue instance = null;


  /* ~~~ Instance Fields ~~~~~~~~~~ */

  public BufferedSubject<BaseAlert> queue;


  /* ~~~ Instance Methods ~~~~~~~~~ */

  public AlertQueue() {
    queue = new BufferedSubject<>(false);
  }

  /**
   * Created lazily on the first call.
   */
  public static AlertQueue getInstance() {
    if (instance == null) {
      instance = new AlertQueue();
    }
    return instance;
  }

  /**
   * Drops the alerts still buffered, so a new error is not queued behind stale ones.
   */
  public static void reset() {
    getInstance().queue.queue.clear();
  }

  /**
   * Add Alert object to sequence of Alerts. It is emitted right away when there are
   * observers, otherwise it is buffered until one subscribes.
   *
   * @param alert Alert object to be queued.
   */
  public void enqueue(BaseAlert alert) {
    // With no observers the alert is buffered. It is emitted later only if subscribe drains it.
    if (queue.subject.hasObservers()) {
      queue.subject.onNext(alert);
    } else {
      queue.queue.add(alert);
    }
  }

  /**
   * Subscribe for emission of {@link BaseAlert} objects from {@link BufferedSubject}
   * queue of alerts to be processed. Buffered items implementing
   * {@link BufferedSubject.Condition2} are only re-emitted when their condition is met.
   *
   * @param obs observer on {@link BaseAlert} object
   */
  public void subscribe(Subscriber<? super BaseAlert> obs) {
    Scheduler scheduler = AndroidSchedulers.mainThread();
    // A second subscriber is ignored unless the subject allows multiple subscribers.
    if (queue.replayLatest || !queue.subject.hasObservers()) {
      queue.subject.observeOn(scheduler).subscribe(obs);
      // replay what was buffered while nobody was subscribed
      if (queue.subject.hasObservers()) {
        // Drains the buffer in FIFO order until poll returns null. Condition2 items whose isMet is
        // false are dropped, not re-buffered. Other items are always emitted.
        while (true) {
          BaseAlert item = queue.queue.poll();
          if (item == null) {
            return;
          }
          if (item instanceof BufferedSubject.Condition2) {
            if (((BufferedSubject.Condition2) item).isMet()) {
              queue.subject.onNext(item);
            }
            continue;
          }
          queue.subject.onNext(item);
        }
      }
    }
  }
}
