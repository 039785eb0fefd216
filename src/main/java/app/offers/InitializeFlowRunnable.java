/*
 * Decides where the purchase flow goes first, reading its inputs from the state machine's data and
 * leaving by one of three transitions. Given SKU ids, it asks the VendingManager for their offer
 * details and keeps the matching offers from the offer map that are not discontinued. It stores
 * those for the offers list, or takes the error transition when none remain. With no SKU ids but a
 * stored offerDetails it goes straight to payment, and with neither it goes to the error state.
 */
package app.offers;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.error.VendingException;

import app.offer.model.OfferDetails;
import app.statemachine.Action;
import app.analytics.RemoteLogHub;
import app.vending.Offer;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InitializeFlowRunnable extends Action {

    public final PurchaseStateMachine presenter;

    public InitializeFlowRunnable(PurchaseStateMachine presenter) {

        this.presenter = presenter;
    }

    @Override
    public void run() {

        // Read as a raw List, so the element type of the stored value is not checked here.
        List<String> skuIds = machine.getData("sku_ids", List.class);

        if (StringUtils.isNotEmpty(skuIds)) {
            RemoteLogHub.getInstance().log(PurchaseStateMachine.TAG, EventConstants.LogLevel.INFO,
                    "StateMachine, INITIALIZE_FLOW: SkuIds={}", skuIds);

            List<OfferDetails> offerDetailsList = VendingManager.getInstance().getOfferDetails(skuIds, false);
            Map<String, Offer> vendingOffers = VendingManager.getInstance().getOfferMap();
            List<Offer> offersList = new ArrayList<>();
            boolean wasDiscontinuedPack = false;

            // Each returned offer is matched by offer_id in the vending offer map; ids missing
            // from the map, or whose entry has no offerDetails, are skipped and count neither as
            // kept nor as discontinued.
            for (OfferDetails offerDetails : offerDetailsList) {
                String offerId = offerDetails.offerData.offer_id;
                Offer item = vendingOffers.get(offerId);
                OfferDetails optionalOfferDetails = item != null ? item.offerDetails : null;

                if (optionalOfferDetails != null) {
                    if (!optionalOfferDetails.isDiscontinued()) {
                        offersList.add(item);
                    } else {
                        // Remembered so that the error code can tell only-discontinued matches
                        // apart from no matches at all.
                        wasDiscontinuedPack = true;
                    }
                }
            }

            RemoteLogHub.getInstance().log(PurchaseStateMachine.TAG, EventConstants.LogLevel.INFO,
                    "StateMachine, INITIALIZE_FLOW: Offers received and filtered. Total offers={}, Filtered offers={}, wasDiscontinuedPack={}",
                    offersList.size(), offersList, wasDiscontinuedPack);

            // Example: one SKU whose offer is discontinued and one whose id is missing from the
            // map give an empty list with wasDiscontinuedPack true, so errorStateCode 1; with both
            // ids missing it would be 0.
            if (offersList.isEmpty()) {
                // 1 when only discontinued packs matched, else 0
                machine.setData("errorStateCode", wasDiscontinuedPack ? 1 : 0);
                // Stored under the same key that PurchaseErrorRunnable reads when it reports an
                // error to the transaction callback.
                machine.setData("errorVendingException",
                        new VendingException(VendingManager.ErrorType.GENERIC_ERROR,
                                "Failed to find Offer with matching SKU"));
                machine.transition("initializeFlow~error");
            } else {
                machine.setData("offerDialogListItems", offersList);
                machine.transition("initializeFlow~readyToPurchase");
            }
        } else if (machine.getData("offerDetails", OfferDetails.class) != null) {
            RemoteLogHub.getInstance().log(PurchaseStateMachine.TAG, EventConstants.LogLevel.INFO,
                    "StateMachine, INITIALIZE_FLOW: OfferDetails={}",
                    machine.getData("offerDetails", OfferDetails.class).toString());

            machine.transition("initializeFlow~payment");
        } else {
            RemoteLogHub.getInstance().log(PurchaseStateMachine.TAG, EventConstants.LogLevel.INFO,
                    "StateMachine, INITIALIZE_FLOW: Received empty skuIds and OfferDetails! Aborting purchase flow.");
            // Code 2 marks a start with neither SKU ids nor offer details; this path stores no
            // VendingException.
            machine.setData("errorStateCode", 2);
            machine.transition("initializeFlow~error");
        }
    }
}
