/*
 * RxJava mapping function that wraps whatever it receives in a single-item synchronous Observable,
 * which emits that value and completes.
 */
package app.offers;

import rx.Observable;
import rx.functions.Func1;
import rx.internal.util.ScalarSynchronousObservable;

public class ListToObservable2 implements Func1<Object, Observable<Object>> {

    @Override
    public Observable<Object> call(Object offers) {
        return ScalarSynchronousObservable.create(offers);
    }
}
