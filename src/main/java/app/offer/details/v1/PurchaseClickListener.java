/*
 * Handles a tap on an offer's purchase button through a chain of gates. The user must be logged in
 * and vending must be ready; otherwise the click only starts login or a vending refresh and stops
 * there. Past the gates, requiresLocation picks the path. One path runs a location check and then
 * drives PurchaseManager's state machine by state name. The other loads an OfferActionSheet off
 * the main thread and shows it through OfferActionsSubscriber.
 */
package app.offer.details.v1;

import android.app.Activity;
import android.view.View;

import rx.SingleSubscriber;
import rx.Observable;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.vending.VendingManager;

import app.analytics.RemoteLogHub;
import app.di.AppComponent;
import app.offer.model.OfferDetails;
import app.offers.PurchaseManager;
import app.playback.checks.rules.VendingUpdateCheck;
import app.playback.checks.rules.VendingUpdateOnSubscribe;
import app.util.TextBuilders;
import app.vending.Offer;

import rx.schedulers.Schedulers;

public final class PurchaseClickListener implements View.OnClickListener {
    public final Activity activity;
    /**
     * When false, the click shows the offer's action sheet instead of starting a purchase.
     */
    public final boolean requiresLocation;
    public final Offer offer;
    /**
     * Stored in the state machine as isTrial when a purchase flow starts from idle or error.
     */
    public final boolean isTrial;

    public PurchaseClickListener(Activity activity,
                                 boolean requiresLocation,
                                 Offer offer,
                                 boolean isTrial) {
        this.activity = activity;
        this.requiresLocation = requiresLocation;
        this.offer = offer;
        this.isTrial = isTrial;
    }

    @Override
    public void onClick(View v) {
        LoginController loginController = ((AppComponent.RestClientComponent) AppManager.appComponent).getLoginController();
        // A logged-out user is sent to interactive login and this click ends there, so the
        // purchase needs another tap.
        if (loginController.getLoginStatus() != LoginStatus.LoggedIn) {
            RemoteLogHub instance = RemoteLogHub.getInstance();
            instance.log("c0", EventConstants.LogLevel.INFO, "purchase button click - forcing interactive login");
            loginController.forceInteractiveLogin();
            return;
        }

        if (!VendingManager.getInstance().isReady()) {
            // If vending is not ready, we will refresh vending and bail
            VendingUpdateCheck vendingUpdateCheck = new VendingUpdateCheck(this.activity);
            // The refresh result is ignored on success and only logged on failure. Either way this
            // click ends, so the purchase needs another tap once vending is ready.
            Observable.create(new VendingUpdateOnSubscribe(vendingUpdateCheck)).toSingle()
                    .subscribe(new SingleSubscriber<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {}

                        @Override
                        public void onError(Throwable throwable) {
                            RemoteLogHub.getInstance().log("VendingManager", EventConstants.LogLevel.ERROR, TextBuilders.concatThrowable("Failed to Refresh Vending with exception: ", throwable));
                        }
                    });

            return;
        }

        if (requiresLocation) {
            LocationChecker locationChecker = ((AppComponent.RestClientComponent) AppManager.appComponent).getLocationChecker();
            LocationChecker.LocationCallback clickCallback = new LocationChecker.LocationCallback() {
                @Override
                public boolean isActive() {
                    return true;
                }

                @Override
                public void onSuccess() {
                    PurchaseManager purchaseManager = PurchaseManager.getInstance();
                    OfferDetails offerDetails = offer.offerDetails;
                    RemoteLogHub.getInstance().log("m", EventConstants.LogLevel.INFO,
                            "PurchaseManager, beginPurchase(). Offer=[{}], IsTrial=[{}], CurrentState=[{}]",
                            offerDetails, isTrial, purchaseManager.machine.currentState.name);
                    // Resets the cancelled flag before any transition below.
                    purchaseManager.setCancelled(false);
                    String currentState = purchaseManager.machine.currentState.name;
                    // Dispatches on the current state's name. For example, from "error" the
                    // machine goes error~idle and then falls into the idle case. There it stores
                    // offerDetails, a null transactionCallback and isTrial, and goes
                    // idle~initializeFlow.
                    switch (currentState) {
                        case "error":
                            purchaseManager.machine.transition("error~idle");
                            // falls through: the flow restarts from idle
                        case "idle":
                            purchaseManager.machine.setData("offerDetails", offerDetails);
                            purchaseManager.machine.setData("transactionCallback", (Object) null);
                            purchaseManager.machine.setData("isTrial", Boolean.valueOf(isTrial));
                            purchaseManager.machine.transition("idle~initializeFlow");
                            break;
                        // An offer already waiting is compared with this one by offer id. A match
                        // keeps the stored data and moves straight to payment. A mismatch clears
                        // all data and restarts the flow for this offer.
                        case "waitingToPurchase":
                            String offerId = purchaseManager.machine.getData("offerId", String.class);
                            if (!offerDetails.offerData.offer_id.equals(offerId)) {
                                // a different offer was pending, start over with this one
                                purchaseManager.machine.clearData();
                                purchaseManager.machine.setData("offerDetails", offerDetails);
                                purchaseManager.machine.setData("transactionCallback", (Object) null);
                                purchaseManager.machine.transition("waitingToPurchase~initializeFlow");
                            } else {
                                purchaseManager.machine.setData("offerDetails", offerDetails);
                                purchaseManager.machine.transition("waitingToPurchase~payment");
                            }
                            break;
                        // Any other state makes no transition, but the originating activity below
                        // is still stored.
                        default:
                            break;
                    }
                    // Runs after the switch in every state, so the machine always holds the
                    // activity the purchase began from.
                    purchaseManager.machine.setData("originalOfferActivity", activity);
                }

                @Override
                public void onFailure(boolean isTerritoryBlocking) {
                    RemoteLogHub.getInstance().log(OfferActions.getLogTag(), EventConstants.LogLevel.WARN, "Location check failed on shop details page");
                }
            };
            locationChecker.startLocationCheck(this.activity, clickCallback, LocationChecker.LOCATION_MODE.STATUS_UPDATE);
        } else {
            // The sheet loads its state on an IO thread and is observed on the main thread,
            // because OfferActionsSubscriber builds and shows a dialog.
            OfferActionSheet offers = new OfferActionSheet(offer.getOfferId());
            offers.loadOfferState()
                    .subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new OfferActionsSubscriber(this.activity, offers));
        }
    }
}
