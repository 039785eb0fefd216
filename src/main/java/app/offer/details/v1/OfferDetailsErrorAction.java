/*
 * Rx callback that casts the received value to `Throwable` and reports it through
 * `model.view.onError`.
 */
package app.offer.details.v1;

import rx.functions.Action1;

import com.symerex.client.connect.mobile.shop.BaseOfferDetailsModel;

public class OfferDetailsErrorAction implements Action1<Object> {

    public final BaseOfferDetailsModel model;

    public OfferDetailsErrorAction(BaseOfferDetailsModel model) {
        this.model = model;
    }

    @Override
    public void call(Object result) {
        model.view.onError((Throwable) result);
    }
}
