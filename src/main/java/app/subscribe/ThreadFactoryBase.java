package app.subscribe;

import java.util.concurrent.ThreadFactory;

/**
 * Gives every thread it creates the same name, so a single-thread executor's thread shows up
 * under its owner's name, e.g. "Profile Manager Scheduler".
 */
public class ThreadFactoryBase implements ThreadFactory {
    protected final String name;

    public ThreadFactoryBase() {
        this("Worker");
    }

    public ThreadFactoryBase(String name) {
        this.name = name;
    }

    /**
     * The name of the next thread.
     */
    protected String nextThreadName() {
        return name;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, nextThreadName());
    }
}
