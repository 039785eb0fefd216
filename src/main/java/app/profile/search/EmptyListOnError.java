package app.profile.search;

import c0.e0.n;

import java.util.Collections;

/**
 * Mapping function that ignores the error it receives and always yields an empty list.
 */
public final class EmptyListOnError implements n {

    public static final EmptyListOnError INSTANCE = new EmptyListOnError();

    private EmptyListOnError() {
        // This class is not publicly instantiable.
    }

    @Override
    public final Object call(Object error) {
        return Collections.emptyList();
    }
}
