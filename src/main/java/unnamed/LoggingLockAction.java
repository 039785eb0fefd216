/*
 * Rx actions around RemoteLoggingManager's static lock. LOCKER acquires the lock and clears
 * remoteLoggingConfig, and UNLOCKER releases it. Each LOCKER call needs a matching UNLOCKER call,
 * because nothing else here releases the lock.
 */
package unnamed;

import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager;

public final class LoggingLockAction implements rx.functions.Action0 {
    public static final LoggingLockAction LOCKER = new LoggingLockAction(0);
    public static final LoggingLockAction UNLOCKER = new LoggingLockAction(1);
    public final int kind;

    public LoggingLockAction(int i) {
        this.kind = i;
    }

    @Override
    public final void call() {
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                RemoteLoggingManager remoteLoggingManager = RemoteLoggingManager.INSTANCE;
                RemoteLoggingManager.lock.unlock();
                return;
            }
            throw null;
        }
        RemoteLoggingManager remoteLoggingManager = RemoteLoggingManager.INSTANCE;
        // remoteLoggingConfig is cleared only once the lock is held.
        RemoteLoggingManager.lock.lock();
        RemoteLoggingManager remoteLoggingManager2 = RemoteLoggingManager.INSTANCE;
        RemoteLoggingManager.remoteLoggingConfig = null;
    }
}
