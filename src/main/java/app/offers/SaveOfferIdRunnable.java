/*
 * State machine action that copies offer_id from the stored offerDetails into the offerId data
 * key; without offerDetails the key keeps its earlier value.
 */
package app.offers;

import app.offer.model.OfferDetails;
import app.statemachine.Action;

public class SaveOfferIdRunnable extends Action {

    public SaveOfferIdRunnable(PurchaseStateMachine presenter) {

    }

    @Override
    public void run() {
        OfferDetails od = machine.getData("offerDetails", OfferDetails.class);

        if (od != null) {
            machine.setData("offerId", od.offerData.offer_id);
        }
    }
}
