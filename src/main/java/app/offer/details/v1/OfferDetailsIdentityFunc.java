/*
 * Rx mapping step that passes an offer through unchanged, typed as `OfferItem`. Any other value
 * fails the cast with a `ClassCastException`.
 */
package app.offer.details.v1;

import rx.functions.Func1;

import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.mobile.shop.BaseOfferDetailsModel;

public class OfferDetailsIdentityFunc implements Func1<Object, Object> {

    public final BaseOfferDetailsModel model;

    public OfferDetailsIdentityFunc(BaseOfferDetailsModel model) {
        this.model = model;
    }

    @Override
    public Object call(Object result) {
        try {
            OfferItem offerItem = (OfferItem) result;
            // nothing here raises SimpleException; the branch keeps the checked handler legal
            if (false) {
                throw (SimpleException) null;
            }
            return offerItem;
        } catch (SimpleException e) {
            // `Func1.call` cannot declare checked exceptions, so a `SimpleException` would be
            // rethrown wrapped in an unchecked `IllegalStateException`.
            throw new IllegalStateException(e);
        }
    }
}
