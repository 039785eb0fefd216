/*
 * Error handler that logs the failure through TileDetailsSource.logFetchError and returns the list
 * it was built with, in place of a result.
 */
package app.tiles;

import rx.functions.Func1;

import java.util.List;

public final class FallbackListFunc implements Func1 {

    private final List items;

    public FallbackListFunc(List items) {
        this.items = items;
    }

    @Override
    public final Object call(Object o) {
        Throwable error = (Throwable) o;
        List items2 = this.items;
        TileDetailsSource.logFetchError(items2, error);
        return items2;
    }
}
