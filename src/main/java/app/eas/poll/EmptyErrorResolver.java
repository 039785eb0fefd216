package app.eas.poll;

import rx.Completable;
import rx.functions.Func1;

/*
 * Replaces any error with a completable that completes at once, so that an error ends the
 * current poll iteration without ending the polling.
 */
public final class EmptyErrorResolver implements Func1<Throwable, Completable> {
    /**
     * It holds no state, so this one shared instance serves every caller.
     */
    public static final EmptyErrorResolver INSTANCE = new EmptyErrorResolver();

    private EmptyErrorResolver() { // non-instantiable
    }

    @Override
    public Completable call(Throwable throwable) {
        // The throwable is dropped here; callers log it beforehand.
        return Completable.complete();
    }
}
