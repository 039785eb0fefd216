/*
 * Starts from a resource array of action labels and adjusts it by purchase state, installed app
 * and external account state, tracking which label should be preselected. The offer is either
 * passed in or, when only an id is given, loaded in loadOfferState. OfferModelUpdater stores the
 * loaded offer on this sheet before the action list is computed. onActionSelected matches the
 * chosen label case-insensitively against the same string resources, so the labels shown and the
 * dispatch must use the same strings.
 */
package app.offer.details.v1;

import android.app.Activity;
import android.content.Context;

import rx.Completable;
import rx.functions.Func0;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.mobile.shop.BaseOfferDetailsModel;
import com.symerex.client.vending.constants.VendingConstants;
import com.quadro.tv.platform.R;

import d.a.a.a.b.analytics.Analytics;
import app.content.AppUtils;
import app.deeplink2.ActivityLauncher;
import app.di.AppComponent;
import app.offers.PurchaseManager;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the action options for an offer, remembers the preselected action and handles the action the user picks.
 */

public class OfferActionSheet {

    /**
     * A mutable copy of the resource array, so labels can be inserted at the front and removed.
     * The fixed-size list from Arrays.asList would reject both.
     */
    public List<String> actions;

    public String offerId;
    /**
     * Null after construction by id until loadOfferState has loaded it.
     */
    public OfferItem offer;
    public Context context;

    /**
     * An empty string means nothing is preselected. Otherwise it holds the label most recently
     * inserted at the front.
     */
    public String selectedAction;

    /**
     * Leaves offer null, so the Completable from loadOfferState must complete before offer is
     * read.
     */
    public OfferActionSheet(String offerId) {
        this.offerId = offerId;
        initialize();
    }

    public OfferActionSheet(OfferItem offer) {
        this.offer = offer;
        this.offerId = offer.getOfferId();
        initialize();
    }

    /**
     * Both constructors call this, so actions is never null and starts as the full resource list
     * with no selection.
     */
    public final void initialize() {
        context = AppManager.getAppContext();
        actions = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.actionsheet_options)));
        selectedAction = "";
    }

    /**
     * Returns false for null. Otherwise it returns true if any of app id, open URL, install URL or
     * the partner_name extended property is non-empty. Because of short-circuiting, offerDetails
     * is read only when the first three are all empty.
     */
    public static boolean hasExternalLink(OfferItem offerItem) {
        return offerItem != null &&
                (StringUtils.isNotEmpty(offerItem.appId)
                        || StringUtils.isNotEmpty(offerItem.openUrl)
                        || StringUtils.isNotEmpty(offerItem.installUrl)
                        || StringUtils.isNotEmpty(offerItem.offerDetails.getExtendedProperty("partner_name")));
    }

    /**
     * Nothing runs until the returned Completable is subscribed. The model loads first, and only
     * then are the actions computed.
     */
    public Completable loadOfferState() {
        // Load offer model first, then setup action list
        Completable loadModel = Completable.complete();
        // The offer is loaded only when the sheet was built from an id. A sheet built from an
        // OfferItem skips straight to computing the actions.
        if (offer == null) {
            loadModel = Completable.fromObservable(
                    BaseOfferDetailsModel.loadOffer(offerId)
                            .doOnNext(new OfferModelUpdater(this)));
        }

        // defer postpones building the inner Completable until the load has completed. Without it,
        // offer.getPurchaseState would run at assembly time, while offer is still null for a sheet
        // built by id.
        return loadModel
                .andThen(
                        Completable.defer(new Func0() {
                            @Override
                            public Object call() {
                                // Determine available actions
                                VendingConstants.PURCHASE_STATE purchaseState = offer.getPurchaseState();

                                // A canceled offer can't be unsubscribed from.
                                if (purchaseState == VendingConstants.PURCHASE_STATE.TRIAL_CANCELED || purchaseState == VendingConstants.PURCHASE_STATE.MRC_CANCELED)
                                    actions.remove(context.getString(R.string.actionsheet_option_unsubscribe));

                                // If package IS installed, option for opening the app
                                // Else it is NOT installed, option for downloading the app

                                boolean active = offer.isTrialActive() || offer.isPurchased();

                                // An empty action means no app option is added. For example, a
                                // purchased offer with an app id whose package is installed gets
                                // the open-app label at index 0, and that label is also selected.
                                String action = "";
                                if (active && StringUtils.isNotEmpty(offer.getAppId())) {
                                    action = AppUtils.isPackageInstalled(offer.getAppId(), context)
                                            ? context.getString(R.string.actionsheet_open_app)
                                            : context.getString(R.string.actionsheet_download_app);
                                }

                                if (StringUtils.isNotEmpty(action)) {
                                    // Inserted at the front so the app option is listed first. A
                                    // register option added later by onAccountStateChanged goes in
                                    // ahead of it.
                                    actions.add(0, action);
                                    selectedAction = action;
                                }

                                // The external account is checked only for offers with a
                                // post_transaction_url, and only when the user is logged in.
                                String postTransactionUrl = offer.offerDetails.getExtendedProperty("post_transaction_url");

                                final LoginController loginController = ((AppComponent.RestClientComponent) AppManager.component).getLoginController();
                                if (StringUtils.isNotEmpty(postTransactionUrl) && loginController.getLoginStatus() == LoginStatus.LoggedIn) {
                                    // Fetches the external account state with the current bearer
                                    // token, and NO_ACCOUNT adds the register option. An error
                                    // reaches OfferErrorThrower, which throws, so the returned
                                    // Completable ends in error.
                                    return Completable.fromObservable(BaseOfferDetailsModel.loadExternalAccountState(context, offer, loginController.getAuthController().getBearerToken())
                                            .doOnNext(accountState -> onAccountStateChanged(accountState))
                                            .doOnError(new OfferErrorThrower(OfferActionSheet.this)));
                                }

                                // With no external check, the actions list is final as it stands.
                                return Completable.complete();
                            }
                        }));
    }

    /**
     * Only NO_ACCOUNT changes anything. The register label goes first and becomes the selection,
     * replacing any app option as the preselected one.
     */
    public void onAccountStateChanged(BaseOfferDetailsModel.ExternalAccountState accountState) {
        if (BaseOfferDetailsModel.ExternalAccountState.NO_ACCOUNT == accountState) {
            actions.add(0, context.getString(R.string.actionsheet_register));
            selectedAction = context.getString(R.string.actionsheet_register);
        }
    }

    /**
     * Labels other than register, download and open app, such as unsubscribe, do nothing here.
     */
    public void onActionSelected(Activity activity, OfferItem data, final String action) {
        if (context.getString(R.string.actionsheet_register).equalsIgnoreCase(action)) {
            // The offer details and the calling activity are stored on the shared purchase manager
            // and its state machine before the idle~accountCreation transition is requested.
            PurchaseManager purchaseManager = PurchaseManager.getInstance();
            purchaseManager.storeOfferDetails(data.offerDetails);
            purchaseManager.machine.setData("originalOfferActivity", activity);
            purchaseManager.machine.transition("idle~accountCreation");
        } else if (context.getString(R.string.actionsheet_download_app).equalsIgnoreCase(action)) {
            String appId = data.appId;
            // Try to retrieve install url
            String installUrl = data.installUrl;
            // A non-empty install URL is tracked and opened as a link. Otherwise the store page is
            // opened by app id.
            if (StringUtils.isNotEmpty(installUrl)) {
                Analytics.trackExternalLink(installUrl);
                ActivityLauncher.startParsedUri(activity, installUrl);
            } else {
                // Default to package name
                AppUtils.openPlayStore(appId, activity);
            }
        } else if (context.getString(R.string.actionsheet_open_app).equalsIgnoreCase(action)) {
            String appId = data.appId;
            String openUrl = data.openUrl;
            // A non-empty open URL is tracked and opened as a link. Otherwise the app is launched
            // by its app id.
            if (StringUtils.isNotEmpty(openUrl)) {
                Analytics.trackExternalLink(openUrl);
                ActivityLauncher.startParsedUri(activity, openUrl);
            } else {
                // Default to deep linking to specified package
                AppUtils.launchApp(activity, appId);
            }

        }
    }
}
