/*
 * Rx completion callback for the offer request load. It passes the request stored on the model to
 * `model.view.onRequest`.
 */
package app.offer.details.v1;

import rx.functions.Action0;

import com.symerex.client.connect.mobile.shop.BaseOfferDetailsModel;

public class OfferDetailsStartAction implements Action0 {

    public final BaseOfferDetailsModel model;

    public OfferDetailsStartAction(BaseOfferDetailsModel model) {
        this.model = model;
    }

    @Override
    public void call() {
        BaseOfferDetailsModel model = this.model;
        // `model.request` is the `OfferRequest` that `OfferDetailsLoader` created just before
        // starting this load.
        model.view.onRequest(model.request);
    }
}
