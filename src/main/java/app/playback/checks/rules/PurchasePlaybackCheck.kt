/*
 * Blocking playback check of type 2 that passes when the content is already purchased and
 * otherwise runs a purchase fallback. On non-TV devices with the shop flag on, the fallback asks
 * the vending manager for the purchase status of the content's SKU ids and answers through an
 * OfferCallback: purchased content emits true, while prepaid content or empty SKU ids end in an
 * error plus an alert. Unpurchased content is handed to the purchase state machine together with
 * that callback. Everywhere else the fallback runs the purchase dialog check on the main thread.
 */
package app.playback.checks.rules

import android.content.Context
import app.alert.AlertBuilder
import app.alert.ErrorAlert
import app.alert.SimpleAlert
import app.analytics.RemoteLogHub
import app.base.AppStrings
import app.content.PurchaseDialogs
import app.content.dictionary.Dictionary
import app.offers.PurchaseCallback
import app.offers.PurchaseCheck
import app.offers.PurchaseManager
import app.track.model.StringUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.vending.VendingManager
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

class PurchasePlaybackCheck(private val data: ContentData, private val context: Context) : CheckRule {
    /**
     * Read once at construction, so the purchase flow uses the media type the content data had
     * when this check was built.
     */
    private val mediaType: MEDIA_TYPE = data.mediaType

    override fun getType(): Int = 2

    override fun evaluate(): Observable<Boolean> {
        RemoteLogHub.playbackLogger().log("Subscriptions check")
        // Observable.just takes a value already computed, so the purchase lookup runs when
        // evaluate() is called, not when the result is subscribed to.
        return Observable.just(PurchaseCheck.isPurchased(data))
    }

    override fun evaluateFallback(): Observable<Boolean> {
        // Both conditions must hold for the in-app purchase flow; otherwise fromCallable defers
        // PurchaseDialogs.checkPurchase until subscription, and subscribeOn moves that call onto
        // the Android main thread.
        return if (!AppManager.isTv() && FeatureFlags.enableShop)
            // Observable.create runs this body again for each subscriber, and values or errors
            // reach the emitter only through the OfferCallback built below.
            Observable.create(object: Observable.OnSubscribe<Boolean>{
                override fun call(emitter: Subscriber<in Boolean>) {
                    val purchaseManager = PurchaseManager.getInstance()
                    // Wraps this subscriber's emitter, so every outcome below, including the
                    // purchase flow's, ends the stream through this one callback.
                    val callback: PurchaseManager.ViewCallback = OfferCallback(this@PurchasePlaybackCheck, emitter)
                    val skuIds: List<String> = data.skuIds
                    // An empty SKU id list shows a data-error alert and then fails the stream
                    // through onFailure, which emits a PlaybackException of type 2.
                    if (StringUtils.isEmpty(skuIds)) {
                        val alert: AlertBuilder = ErrorAlert.ErrorAlertBuilder(ErrorType.DATA_ERROR)
                        alert.titleId = AppStrings.data_error_title
                        alert.messageId = AppStrings.no_data_error
                        alert.showWithoutActivity()
                        RemoteLogHub.getInstance().log("m", LogLevel.INFO,
                            "PurchaseManager, playAfterPurchased.onError(). SkuIds are empty for content!")
                        callback.onFailure(purchaseManager.context.getString(AppStrings.no_data_error))
                    } else {
                        val status = purchaseManager.vendingManager.getPurchaseStatus(skuIds)
                        RemoteLogHub.getInstance().log("m", LogLevel.INFO,
                            "PurchaseManager, playAfterPurchased.onSuccess(). SkuIds=[{}], PurchaseStatus=[{}]",
                            skuIds, status)
                        // Ordinals of VendingManager.PurchaseStatus: purchased, not purchased, prepaid
                        when (status.ordinal) {
                            // Purchased: the offer details for the SKU ids are passed to
                            // onOffersLoaded, which records analytics and emits true. Any ordinal
                            // other than 0, 1 or 2 matches no branch and sends nothing to the
                            // emitter.
                            0 -> {
                                RemoteLogHub.getInstance().log("m", LogLevel.INFO,
                                    "PurchaseManager, playAfterPurchased.onSuccess(). Content was purchased, opening player...")
                                callback.onOffersLoaded(purchaseManager.vendingManager.getOfferDetails(skuIds, true))
                            }
                            // Not purchased: works out the content id and display name, then seeds
                            // or restarts the purchase state machine with the callback wrapped in
                            // a PurchaseCallback.
                            1 -> {
                                RemoteLogHub.getInstance().log("m", LogLevel.INFO,
                                    "PurchaseManager, playAfterPurchased.onSuccess(). Content was not purchased, starting purchase flow...")
                                val purchaseCallback = PurchaseCallback(purchaseManager, callback, skuIds)
                                // Programs are identified by the program's own id; every other
                                // data type uses the content id.
                                val contentId = if (ContentData.Type.PROGRAM == data.dataType) data.program.id else data.contentId
                                // Name order is program name, then channel title, then content
                                // title; e.g. with no program and no channel info the name is
                                // data.title directly.
                                var name = if (data.program != null) {
                                    data.program.name
                                } else {
                                    val channel = data.channelInfo
                                    if (channel != null) channel.title else data.title
                                }
                                // A blank program or channel name also falls back to the content
                                // title.
                                if (StringUtils.isEmpty(name)) {
                                    name = data.title
                                }
                                val stateMachine = purchaseManager.machine
                                RemoteLogHub.getInstance().log("m", LogLevel.INFO,
                                    "PurchaseManager, beginPurchase(). SkuIds=[{}], ContentType=[{}], ContentId=[{}], ContentName=[{}], CurrentState=[{}]",
                                    skuIds, mediaType, contentId, name, stateMachine.currentState.name)
                                purchaseManager.setContentInfoGA(true)
                                // Only the idle and waitingToPurchase states act; the machine is
                                // left untouched in any other state.
                                when (stateMachine.currentState.name) {
                                    "idle" -> {
                                        // Seeds the idle machine with the SKU ids, media type, id,
                                        // name and the callback wrapping this subscriber's
                                        // emitter, then starts the flow.
                                        stateMachine.setData("sku_ids", skuIds)
                                        stateMachine.setData("media_type", mediaType)
                                        stateMachine.setData("media_id", contentId)
                                        stateMachine.setData("media_name", name)
                                        stateMachine.setData("transactionCallback", purchaseCallback)
                                        stateMachine.transition("idle~initializeFlow")
                                    }
                                    "waitingToPurchase" -> {
                                        // Restart the flow only when another content is waiting
                                        val mediaId = stateMachine.getData("media_id", String::class.java)
                                        // If the waiting content is this same content, nothing is
                                        // changed; a different media id restarts the flow for this
                                        // content.
                                        if (mediaId != null && contentId != mediaId) {
                                            // Clearing first removes every key left by the
                                            // previous content before the new values are stored.
                                            stateMachine.clearData()
                                            stateMachine.setData("sku_ids", skuIds)
                                            stateMachine.setData("media_type", mediaType)
                                            stateMachine.setData("media_id", contentId)
                                            stateMachine.setData("transactionCallback", purchaseCallback)
                                            stateMachine.transition("waitingToPurchase~initializeFlow")
                                        }
                                    }
                                }
                            }
                            // Prepaid: the stream is failed with a PlaybackException before the
                            // informational alert is built and shown.
                            2 -> {
                                RemoteLogHub.getInstance().log("m", LogLevel.INFO,
                                    "PurchaseManager, playAfterPurchased.onSuccess(). Content was prepaid, showing a notification...")
                                callback.onFailure(purchaseManager.context.getString(AppStrings.dialog_already_prepaid_text))
                                val alert: AlertBuilder = SimpleAlert.SimpleAlertBuilder()
                                alert.title = Dictionary.getInstance().getString(AppStrings.dialog_subscribed_title)
                                // The prepaid message is formatted with the provider name from the
                                // vending manager singleton.
                                alert.message = Dictionary.getInstance().getString(AppStrings.dialog_already_prepaid_text,
                                    VendingManager.getInstance().getProviderName())
                                alert.showWithoutActivity()
                            }
                        }
                    }
                }
            })
        else Observable.fromCallable { PurchaseDialogs.checkPurchase(data, context) }
            .subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Unlike the account, DRM and always-allowed checks, this rule reports itself as blocking.
     */
    override fun isBlocking(): Boolean = true
}
