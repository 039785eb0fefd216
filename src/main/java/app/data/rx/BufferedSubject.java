/*
 * Groups a publish subject, a thread-safe queue and a replay flag set at construction; the class
 * adds no behavior linking them.
 */
package app.data.rx;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import rx.subjects.PublishSubject;

public class BufferedSubject<T> {
    public PublishSubject<T> subject = PublishSubject.create();

    public Queue<T> queue = new ConcurrentLinkedQueue<T>();

    public boolean replayLatest;

    public BufferedSubject(boolean replay) {
        this.replayLatest = replay;
    }

    public interface Condition2 {
        boolean isMet();
    }
}
