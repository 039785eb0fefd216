package app.offers;

import c0.e0.n;
import rx.internal.util.ScalarSynchronousObservable;

public class ListToObservable2 implements n {

    @Override
    public Object call(Object offers) {
        // Wraps the incoming value, unchanged, as an observable of that single value.
        return ScalarSynchronousObservable.create(offers);
    }
}
