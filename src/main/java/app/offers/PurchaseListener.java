package app.offers;

import app.vending.Offer;

import java.util.List;

/**
 * Interface definition for callbacks to be invoked during purchase process.
 *
 * @see PurchaseManager
 */
public interface PurchaseListener {

    void onSuccess(Offer offer);

    /**
     * Cancellation has its own callback, onCancel(), rather than arriving here.
     */
    void onError(Throwable error);

    void onCancel();

    void onListLoaded(List<Offer> offers);

}
