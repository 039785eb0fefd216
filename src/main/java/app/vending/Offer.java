/*
 * Pairs an offer's details with the cached purchase for it, if there is one, and derives a
 * purchase state and yes/no flags from the two. getPurchaseState checks in order: a free offer
 * type first, then a missing purchase, then the stored status string. purchaseDetails may be null.
 * offerDetails and its offer data are read without null checks, so both must be set.
 */
package app.vending;

import com.symerex.client.vending.constants.VendingConstants.PURCHASED_STATUS;
import com.symerex.client.vending.constants.VendingConstants.PURCHASE_STATE;

import app.offer.model.OfferDetails;
import app.offer.vending.CachedPurchase;
import app.util.TextBuilders;

public class Offer {
    public OfferDetails offerDetails;
    public CachedPurchase purchaseDetails;

    public Offer(OfferDetails offerDetails, CachedPurchase purchaseDetails) {
        this.offerDetails = offerDetails;
        this.purchaseDetails = purchaseDetails;
    }

    public String getOfferId() {
        return offerDetails.offerData.offer_id;
    }

    /**
     * MRC_AVAILABLE is returned unless a branch overrides it: for a paid offer with no purchase
     * and no trial flag, an unrecognized status, or an ordinal outside 0 to 3.
     */
    public PURCHASE_STATE getPurchaseState() {
        PURCHASE_STATE state = PURCHASE_STATE.MRC_AVAILABLE;
        PURCHASED_STATUS status;

        if ("free".equalsIgnoreCase(offerDetails.offerData.offer_type)) {
            state = PURCHASE_STATE.FREE;
        } else if (purchaseDetails == null) {
            if (hasTrialOptFlag()) {
                state = PURCHASE_STATE.TRIAL_AVAILABLE;
            }
        } else if ((status = PURCHASED_STATUS.fromStatus(purchaseDetails.purchasedData.status)) != null) {
            // The cases follow PURCHASED_STATUS declaration order, so reordering that enum changes
            // this mapping.
            switch (status.ordinal()) {
                case 0:
                    // Any positive remaining trial duration counts as a trial; for example, 0
                    // gives MRC_ACTIVE.
                    state = (purchaseDetails.purchasedData.trial_remaining_duration > 0) ? PURCHASE_STATE.TRIAL_ACTIVE : PURCHASE_STATE.MRC_ACTIVE;
                    break;
                case 1:
                    state = (purchaseDetails.purchasedData.trial_remaining_duration > 0) ? PURCHASE_STATE.TRIAL_CANCELED : PURCHASE_STATE.MRC_CANCELED;
                    break;
                case 2:
                    // A trial is offered again only if this purchase never had one and the offer
                    // carries a trial flag.
                    if (!purchaseDetails.purchasedData.has_trial && hasTrialOptFlag()) {
                        state = PURCHASE_STATE.TRIAL_AVAILABLE;
                    }
                    break;
                case 3:
                    state = PURCHASE_STATE.PREPAID;
                    break;
            }
        }
        return state;
    }

    /**
     * Returns true for a trial type of "opt-out" or "opt-in", ignoring case; any other value,
     * including null, gives false.
     */
    public final boolean hasTrialOptFlag() {
        return "opt-out".equalsIgnoreCase(offerDetails.getTrialType()) || "opt-in".equalsIgnoreCase(offerDetails.getTrialType());
    }

    public boolean isTrialActive() {
        // Both trial states count, so a canceled trial still reports true here.
        return getPurchaseState().equals(PURCHASE_STATE.TRIAL_ACTIVE) || getPurchaseState().equals(PURCHASE_STATE.TRIAL_CANCELED);
    }

    public boolean isPurchased() {
        if ("free".equalsIgnoreCase(offerDetails.offerData.offer_type)) {
            return true;
        }

        // Status strings are compared directly, ignoring case, so this check does not depend on
        // enum order.
        return (purchaseDetails != null && (PURCHASED_STATUS.ACTIVE.mPurchasedStatus.equalsIgnoreCase(purchaseDetails.purchasedData.status) || PURCHASED_STATUS.CANCELED.mPurchasedStatus.equalsIgnoreCase(purchaseDetails.purchasedData.status)));
    }

    /**
     * A purchase whose status is "scheduled" has been made but has not started yet.
     */
    public boolean isPending() {
        return purchaseDetails != null && PURCHASED_STATUS.SCHEDULED.mPurchasedStatus.equalsIgnoreCase(purchaseDetails.purchasedData.status);
    }

    public boolean isExternalApp() {
        return "external_app".equalsIgnoreCase(offerDetails.offerData.purchase_type);
    }

    /**
     * This also runs getPurchaseState and isPurchased, so the output shows derived state next to
     * the stored data.
     */
    @Override
    public String toString() {
        return TextBuilders.newBuilderOf("Offer{")
            .append("OfferDetails=[").append(offerDetails != null ? offerDetails.toString() : "null").append("], ")
            .append("PurchaseDetails=[").append(purchaseDetails != null ? purchaseDetails.toString() : "null").append("], ")
            .append("purchaseState=").append(getPurchaseState().toString()).append(", ")
            .append("isPurchased=").append(isPurchased())
            .append('}').toString();
    }
}
