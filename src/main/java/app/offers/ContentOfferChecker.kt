/*
 * Decides by content type whether an item is backed by an offer that the vending manager reports
 * as purchased. Shared references are handled by recursing into their children, and channels are
 * re-read from the playback manager.
 */
package app.offers

import app.base.AppStrings
import app.content.util.ContentUtils
import app.settings.AppConfigOverrides
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.rest.data.OfferInfo
import com.symerex.client.vending.VendingManager

object ContentOfferChecker {
    @JvmStatic
    fun isAvailableForPurchase(data: ContentData?): Boolean {
        // A null item, or the force-not-purchased override set to true, gives false at once.
        if (data == null || AppConfigOverrides.getBooleanOverride(
            AppStrings.pref_force_not_purchased
            ) == true
        ) {
            return false
        }

        val contentType = data.dataType
        // With no type, only the item's own vending offer decides, and a missing offer gives
        // false.
        if (contentType == null) {
            return data.vendingOffer?.let { it.isPurchased } ?: false
        }

        when (contentType) {
            ContentData.Type.CHANNEL -> {
                // The channel is looked up again by id so that its current offers are used; if it
                // is not found, the item's own offers are checked instead.
                val channel = AppManager.getModels().playbackManager
                    .getChannelById(data.channelId)
                channel?.let {
                    val contentData = ContentUtils.channelToContentData(it)
                    return hasPurchasableOffer(contentData.offers)
                } ?: return hasPurchasableOffer(data.offers)
            }
            ContentData.Type.VOD, ContentData.Type.SERIES -> {
                return hasPurchasableOffer(data.offers)
            }
            ContentData.Type.SHARED_REF -> {
                // A shared reference is true if any child is, so no children means false.
                return data.getChildren().any { c -> isAvailableForPurchase(c as ContentData) }
            }
            ContentData.Type.OFFER -> {
                return (data.vendingOffer)?.let {
                    it.isPurchased
                } ?: hasPurchasableOffer(data.offers)
            }
            ContentData.Type.NETWORK -> {
                if (data.selected) {
                    return hasPurchasableOffer(data.offers)
                } else {
                    // An unselected network item always counts as true.
                    return true
                }
            }
            else -> {
                return data.vendingOffer?.let { it.isPurchased } ?: false
            }
        }
    }

    /**
     * True only when at least one offer id resolves in the vending manager to a purchased offer.
     * Null or empty lists and unknown ids give false.
     */
    private fun hasPurchasableOffer(offers: List<OfferInfo>?): Boolean {
        return offers?.let {
            it.isNotEmpty() && it.any { offer ->
                VendingManager.getInstance().getOffer(offer.offer_id)?.isPurchased?:false
            }
        }?:false
    }
}
