/*
 * Rethrows the error it receives from Rx as an IllegalStateException wrapping it. The sheet passed
 * to the constructor is not kept.
 */
package app.offer.details.v1;

import rx.functions.Action1;

public class OfferErrorThrower implements Action1 {

    public OfferErrorThrower(OfferActionSheet offer) {
    }

    @Override
    public void call(Object o) {
        Throwable error = (Throwable) o;
        throw new IllegalStateException(error);
    }

}
