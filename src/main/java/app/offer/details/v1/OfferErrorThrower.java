package app.offer.details.v1;

import c0.e0.b;

/**
 * Rethrows the received Throwable wrapped in an IllegalStateException.
 */
public class OfferErrorThrower implements b {

    public OfferErrorThrower(OfferActionSheet offer) {
    }

    @Override
    public void call(Object o) {
        Throwable error = (Throwable) o;
        throw new IllegalStateException(error);
    }

}
