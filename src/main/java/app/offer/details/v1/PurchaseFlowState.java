package app.offer.details.v1;

import app.offers.BasePurchaseViewManager;
import app.offers.PurchaseManager;

/**
 * Base purchase view management for offer details
 */

public class PurchaseFlowState extends BasePurchaseViewManager {

    /**
     * Adds nothing to BasePurchaseViewManager. flow is passed straight through.
     */
    public PurchaseFlowState(PurchaseManager flow) {
        super(flow);

    }

}
