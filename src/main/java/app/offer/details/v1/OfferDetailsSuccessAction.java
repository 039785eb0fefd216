/*
 * Rx success callback that records the loaded offer on the model and then hands it to the view.
 */
package app.offer.details.v1;

import rx.functions.Action1;

import com.symerex.client.connect.mobile.shop.BaseOfferDetailsModel;

public class OfferDetailsSuccessAction implements Action1<Object> {

    public final BaseOfferDetailsModel model;

    public OfferDetailsSuccessAction(BaseOfferDetailsModel model) {
        this.model = model;
    }

    @Override
    public void call(Object result) {
        OfferItem offerItem = (OfferItem) result;
        // Saved before the view is told, because `OfferDetailsLoader` later reads the offer from
        // `model.offer`.
        model.offer = offerItem;
        model.view.onOffer(offerItem);
    }
}
