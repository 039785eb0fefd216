package com.symerex.client.connect.core.datasources

import app.content.AppUtils
import app.offers.ContentOfferChecker

/**
 * Filter out content that is not available for purchase, unless unsubscribed content is shown.
 */
object AvailableOfferFilter : (ContentData) -> Boolean {
    override fun invoke(data: ContentData): Boolean {
        // When unsubscribed content is shown, everything passes and the purchase check is skipped.
        return AppUtils.showsUnsubscribedContent() || ContentOfferChecker.isAvailableForPurchase(data)
    }
}
