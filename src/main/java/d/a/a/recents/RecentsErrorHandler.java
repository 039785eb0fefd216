/*
 * Singleton Rx function that passes any error to RecentsManager.handleError and emits null instead
 * of failing.
 */
package d.a.a.recents;

import rx.functions.Func1;

public final class RecentsErrorHandler implements Func1 {
    public static final RecentsErrorHandler INSTANCE = new RecentsErrorHandler();

    private RecentsErrorHandler() {
    }

    @Override
    public final Object call(Object obj) {
        RecentsManager.handleError((Throwable) obj);
        return null;
    }
}
