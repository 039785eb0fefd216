package app.subscribe;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names its threads after a prefix and a running number: AppMgr-1, AppMgr-2, and so on. The
 * AtomicInteger keeps the numbers distinct when threads are created concurrently.
 */
public class NumberedThreadFactory extends ThreadFactoryBase {
    private final AtomicInteger counter = new AtomicInteger(0);

    public NumberedThreadFactory() {
        super();
    }

    public NumberedThreadFactory(String prefix) {
        super(prefix);
    }

    @Override
    protected String nextThreadName() {
        return name + "-" + counter.incrementAndGet();
    }
}
