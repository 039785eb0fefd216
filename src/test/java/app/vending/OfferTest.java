/*
 * Checks how Offer derives its purchase state and its purchased, pending and trial flags from the
 * offer type, the trial type and an optional cached purchase. The expected values show type and
 * status compared without regard to case, and a free offer counting as free whatever its status. A
 * missing purchase gives a trial or a plain available state depending on the trial type.
 */
package app.vending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.symerex.client.rest.data.OfferData;
import com.symerex.client.rest.data.PurchasedData;
import com.symerex.client.vending.constants.VendingConstants.PURCHASE_STATE;

import app.offer.model.OfferDetails;
import app.offer.vending.CachedPurchase;

import org.junit.Test;

public class OfferTest {

    /**
     * A null status means no CachedPurchase at all. Otherwise the purchase carries the status,
     * whether it had a trial, and the remaining trial duration. OfferDetails gets null as its
     * second argument.
     */
    private static Offer offer(String offerType, String trialType, String status, boolean hadTrial, long trialLeft) {
        OfferData data = new OfferData();
        data.offer_id = "o1";
        data.offer_type = offerType;
        data.trial_type = trialType;
        CachedPurchase cached = null;
        if (status != null) {
            PurchasedData purchase = new PurchasedData();
            purchase.status = status;
            purchase.has_trial = hadTrial;
            purchase.trial_remaining_duration = trialLeft;
            cached = new CachedPurchase(purchase);
        }
        return new Offer(new OfferDetails(data, null), cached);
    }

    @Test
    public void purchaseStateFollowsTypeStatusAndTrial() {
        // An upper-case free type still wins over an expired purchase.
        assertEquals(PURCHASE_STATE.FREE, offer("FREE", null, "expired", false, 0).getPurchaseState());
        assertEquals(PURCHASE_STATE.MRC_AVAILABLE, offer("mrc", null, null, false, 0).getPurchaseState());
        // With no purchase, any trial type (here in mixed case) makes a trial available.
        assertEquals(PURCHASE_STATE.TRIAL_AVAILABLE, offer("mrc", "Opt-In", null, false, 0).getPurchaseState());
        // The only difference from the next line is 10 versus 0 remaining. Remaining trial time
        // splits the trial and monthly active states.
        assertEquals(PURCHASE_STATE.TRIAL_ACTIVE, offer("mrc", "opt-out", "Active", true, 10).getPurchaseState());
        assertEquals(PURCHASE_STATE.MRC_ACTIVE, offer("mrc", "opt-out", "active", true, 0).getPurchaseState());
        // This pair differs in both had-trial and remaining duration. A canceled purchase is
        // reported as a canceled trial or a canceled monthly plan.
        assertEquals(PURCHASE_STATE.TRIAL_CANCELED, offer("mrc", null, "canceled", true, 5).getPurchaseState());
        assertEquals(PURCHASE_STATE.MRC_CANCELED, offer("mrc", null, "canceled", false, 0).getPurchaseState());
        // an expired purchase gets a trial again only if it never had one
        assertEquals(PURCHASE_STATE.TRIAL_AVAILABLE, offer("mrc", "opt-in", "expired", false, 0).getPurchaseState());
        assertEquals(PURCHASE_STATE.MRC_AVAILABLE, offer("mrc", "opt-in", "expired", true, 0).getPurchaseState());
        // An unknown status gives plain availability, even with an opt-in trial and no earlier
        // trial, unlike the expired case above.
        assertEquals(PURCHASE_STATE.MRC_AVAILABLE, offer("mrc", "opt-in", "bogus", false, 0).getPurchaseState());
    }

    @Test
    public void purchasedOnlyWhenFreeActiveOrCanceled() {
        // A free offer counts as purchased with no purchase record at all.
        assertTrue(offer("free", null, null, false, 0).isPurchased());
        assertTrue(offer("mrc", null, "ACTIVE", false, 0).isPurchased());
        assertTrue(offer("mrc", null, "canceled", false, 0).isPurchased());
        assertFalse(offer("mrc", null, "expired", false, 0).isPurchased());
        assertFalse(offer("mrc", null, "scheduled", false, 0).isPurchased());
        assertFalse(offer("mrc", null, null, false, 0).isPurchased());
        // A scheduled purchase is pending, not purchased.
        assertTrue(offer("mrc", null, "scheduled", false, 0).isPending());
        // Remaining trial time of 3 counts as an active trial even though had-trial is false and
        // the status is canceled.
        assertTrue(offer("mrc", null, "canceled", false, 3).isTrialActive());
        assertFalse(offer("mrc", null, "active", false, 0).isTrialActive());
    }
}
