package app.offers;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.vending.VendingManager;

import app.base.AppStrings;
import app.settings.AppConfigOverrides;

/**
 * Playback purchase check: content counts as purchased only when the profile's purchases from the
 * server cover one of its offers or SKUs.
 */
public final class PurchaseCheck {

    private PurchaseCheck() {
    }

    /**
     * False for null content and whenever the forced-not-purchased override is on (see
     * ContentOfferChecker).
     */
    public static boolean isPurchased(ContentData data) {
        if (data == null) {
            return false;
        }
        if (ContentOfferChecker.INSTANCE.isAvailableForPurchase(data)) {
            return true;
        }
        return !Boolean.TRUE.equals(AppConfigOverrides.getBooleanOverride(AppStrings.pref_force_not_purchased))
                && VendingManager.getInstance().isEntitled(data.skuIds);
    }
}
