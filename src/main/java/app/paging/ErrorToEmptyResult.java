/*
 * Converts any error into an empty SearchResult, letting a failed fetch contribute nothing instead
 * of ending the stream.
 */
package app.paging;

import rx.functions.Func1;

public final class ErrorToEmptyResult implements Func1<Throwable, SearchResult> {
    public static final ErrorToEmptyResult INSTANCE = new ErrorToEmptyResult();

    @Override
    public final SearchResult call(Throwable e) {
        return new SearchResult();
    }

    private ErrorToEmptyResult() {}
}
