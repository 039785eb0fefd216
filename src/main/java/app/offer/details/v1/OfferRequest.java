package app.offer.details.v1;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.rest.data.OfferData;
import com.symerex.client.rest.data.OfferDetailsResponse;

import app.offer.model.OfferDetails;

import rx.Completable;

/**
 * Fetches the current details of one offer from the offer service.
 */
public class OfferRequest {

    public final OfferItem offerItem;
    public OfferDetailsResponse response;

    public OfferRequest(OfferItem offerItem) {
        this.offerItem = offerItem;
    }

    /**
     * Completes once the response is stored. When it lists the offer, the item's details are
     * replaced by the fetched ones; the raw offer is kept.
     */
    public Completable load() {
        String offerId = offerItem.getOfferId();
        return Completable.fromObservable(AppManager.coreManager.getRestConnector().getCoreServices(AppManager.getAppContext())
                .getOfferDetailsObservable(offerId, null)
                .doOnNext(response -> {
                    this.response = response;
                    if (response.offers != null) {
                        for (OfferData offerData : response.offers) {
                            if (offerId.equals(offerData.offer_id)) {
                                offerItem.offerDetails = new OfferDetails(offerData, offerItem.offerDetails.rawOffer);
                            }
                        }
                    }
                }));
    }
}
