/*
 * Rx function that turns an error into a value. It logs a failed shared reference asset fetch at
 * ERROR level and then returns an empty list, so the stream goes on with no items instead of
 * ending in an error. Kinds 0 and 1 behave the same. Any other kind, or a null RemoteLogHub
 * instance, throws a NullPointerException.
 */
package unnamed;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.analytics.RemoteLogHub;

import kotlin.collections.EmptyList;

public final class SharedRefErrorHandler<T, R> implements rx.functions.Func1 {

    public static final SharedRefErrorHandler FIRST_INSTANCE = new SharedRefErrorHandler(0);
    public static final SharedRefErrorHandler SECOND_INSTANCE = new SharedRefErrorHandler(1);
    public final int kind;

    public SharedRefErrorHandler(int i) {
        this.kind = i;
    }

    @Override
    public final Object call(Object obj) {
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                Throwable th = (Throwable) obj;
                RemoteLogHub instance = RemoteLogHub.getInstance();
                // The throwable's toString is passed as the single argument for the message's {}
                // slot, so the class name and text are logged but not the stack trace.
                Object[] objArr = {th.toString()};
                if (instance != null) {
                    instance.log("StartOverPlaybackOptionModel", EventConstants.LogLevel.ERROR, "fetchSharedRefAssetsForCurrentProgram failed {}", objArr);
                    return EmptyList.INSTANCE;
                }
                throw null;
            }
            throw null;
        }
        Throwable th2 = (Throwable) obj;
        RemoteLogHub instance2 = RemoteLogHub.getInstance();
        Object[] objArr2 = {th2.toString()};
        if (instance2 != null) {
            instance2.log("StartOverPlaybackOptionModel", EventConstants.LogLevel.ERROR, "fetchSharedRefAssetsForCurrentProgram failed {}", objArr2);
            return EmptyList.INSTANCE;
        }
        throw null;
    }
}
