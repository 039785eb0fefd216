/*
 * Maps offer ids to their vending SKUs using VendingManager's offer map, and exposes the SKUs
 * already purchased.
 */
package app.content;

import com.symerex.client.rest.data.OfferInfo;
import com.symerex.client.vending.VendingManager;

import app.offer.model.OfferDetails;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VendingSkus {

    public static List<String> getOwnedSkus() {
        return VendingManager.getInstance().getPurchasedSkus();
    }


    /**
     * Returns null when ids has no elements or the offer map is null. Otherwise it returns the
     * SKUs of each known id in order, with unknown ids skipped and duplicates kept.
     */
    public static List<String> getSkusForIds(List<String> ids) {
        if (StringUtils.hasElements(ids)) {
            List<String> vendingSkus = new ArrayList<>();
            Map<String, OfferDetails> map = VendingManager.getInstance().getOffers();
            if (map != null) {
                for (String id : ids) {
                    if (map.containsKey(id)) {
                        vendingSkus.addAll(map.get(id).offerData.sku);
                    }
                }
                return vendingSkus;
            }
        }
        return null;
    }

    public static List<String> getSkusForOffers(List<OfferInfo> offers) {
        // Returns an empty list rather than null when offers has no elements or none of them
        // match.
        List<String> vendingSkus = new ArrayList<>();
        if (StringUtils.hasElements(offers)) {
            Map<String, OfferDetails> map = VendingManager.getInstance().getOffers();
            for (OfferInfo offer : offers) {
                if (map.containsKey(offer.offer_id)) {
                    vendingSkus.addAll(map.get(offer.offer_id).offerData.sku);
                }
            }
        }
        return vendingSkus;
    }
}
