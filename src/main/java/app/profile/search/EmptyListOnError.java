/*
 * RxJava function that ignores its argument and returns the shared immutable empty list, so an
 * error can be turned into no results; use the single INSTANCE, since the constructor is private.
 */
package app.profile.search;

import rx.functions.Func1;

import java.util.Collections;

public final class EmptyListOnError implements Func1 {

    public static final EmptyListOnError INSTANCE = new EmptyListOnError();

    private EmptyListOnError() {
        // This class is not publicly instantiable.
    }

    @Override
    public final Object call(Object error) {
        return Collections.emptyList();
    }
}
