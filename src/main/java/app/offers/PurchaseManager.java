/*
 * Builds and owns the purchase and unsubscribe state machine. The constructor copies each state
 * and transition from a PurchaseStateMachine pool into this graph, checking each one. It then
 * starts a LoggingStateMachine in "idle". Public methods drive the machine by writing shared data
 * keys such as "offerDetails", "isTrial", "transactionCallback" and "postTransactionUrl". They
 * then fire named transitions written as "from~to", whose actions read those keys back. Callers
 * reach the manager through the static instance via getInstance.
 */
package app.offers;

import android.app.Activity;
import android.content.Context;

import app.alert.AlertBuilder;
import app.alert.SimpleAlert;
import app.analytics.RemoteLogHub;
import app.base.AppStrings;
import app.content.dictionary.Dictionary;
import app.offer.details.v1.OfferPurchaseFlow;
import app.offer.details.v1.PurchaseFlowState;
import app.offer.model.OfferDetails;
import app.offer.vending.VendingCallback;
import app.statemachine.StateGraph;
import app.statemachine.Transition;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.error.VendingException;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Class PurchaseManager provides a global interface for performing Subscriptions-related activity.
 *
 * @see BasePurchaseViewManager
 */
public abstract class PurchaseManager extends StateGraph {

    /**
     * Not assigned by this class. getInstance throws IllegalStateException while it is null.
     */
    public static PurchaseManager instance;

    public final Context context;

    public final VendingManager vendingManager;

    public final LoginController loginController;

    /**
     * Held weakly so the activity can still be collected. getActivity uses it only when AppManager
     * reports no current activity.
     */
    public WeakReference<Activity> activityRef;

    public BasePurchaseViewManager viewManager;

    /**
     * Set when the user cancelled a purchase; cleared when a new purchase is started.
     */
    public boolean cancelled;

    public PurchaseManager(Context context, LoginController loginController) {
        this.context = context;
        this.vendingManager = VendingManager.getInstance();
        this.loginController = loginController;
        this.viewManager = new PurchaseFlowState(this);
        // The cast means only subclasses of OfferPurchaseFlow can be constructed. Any other
        // subclass fails here with ClassCastException.
        OfferPurchaseFlow flow = (OfferPurchaseFlow) this;
        PurchaseStateMachine pool = new app.offer.details.v1.PurchaseStateMachine(this, flow.authController);
        //add states
        for(String stateName : pool.states) {
            if(pool.statePool.get(stateName) == null) {
                throw new IllegalStateException("Trying to add a state " + stateName + ", but state was not added to state machine pool!");
            }
            addState(pool.statePool.get(stateName));
        }
        //add transitions
        for(String transitionName : pool.transitions) {
            Transition tr = pool.transitionPool.get(transitionName);
            if(tr == null) {
                throw new IllegalStateException("Trying to add a transition " + transitionName + ", but transition was not added to state machine pool!");
            }
            // A transition whose source or target state is not already in this graph aborts
            // construction.
            if(states.get(tr.from.name) == null || states.get(tr.to.name) == null) {
                throw new IllegalStateException("Trying to add a transition " + transitionName + ", but either parent or target state was not added to state machine!");
            }
            addTransition(transitionName, pool.transitionPool.get(transitionName));
        }
        // Created after the graph is filled. It starts in the pool's "idle" state with no initial
        // action.
        machine = new LoggingStateMachine(pool.statePool.get("idle"), null);
    }

    /**
     * Retrieves the global PurchaseManager instance.
     *
     * @return the instance
     */
    public static PurchaseManager getInstance() {
        PurchaseManager instance = PurchaseManager.instance;
        if (instance == null) {
            throw new IllegalStateException("Purchase Manager instance was not set!");
        }
        return instance;
    }

    public final void storeOfferDetails(OfferDetails offerDetails) {
        // The {ACCOUNT_ID} placeholder is replaced with the active profile's account id. A
        // redirect_uri parameter is then appended with "&", so the configured URL is expected to
        // already carry a query string.
        String transactionTrackingUrl = offerDetails.offerData.getExtendedProperty("post_transaction_url");
        transactionTrackingUrl = transactionTrackingUrl.replace("{ACCOUNT_ID}",
                ProfileManager.getInstance().getActiveProfileAccountId());
        transactionTrackingUrl = transactionTrackingUrl + "&redirect_uri=http://redirect";
        machine.setData("postTransactionUrl", transactionTrackingUrl);
        machine.setData("offerDetails", offerDetails);
    }

    /**
     * Opens up the purchase dialog, depending on the last resting state of StateMachine.
     */
    public void resumePayment() {
        // Defaults to "idle". Any value other than the three cases fires no transition.
        String lastRestingState = machine.getDataOrDefault("lastRestingState", String.class, "idle");
        switch (lastRestingState) {
            case "idle":
                machine.transition("payment~idle");
                break;
            case "readyToPurchase":
                machine.transition("payment~readyToPurchase");
                break;
            case "waitingToPurchase":
                machine.transition("payment~waitingToPurchase");
                break;
        }
    }

    /**
     * Closes the dialog and notifies the listener that the purchase was canceled.
     *
     */
    public void cancelPurchase() {
        // The flag is set first. Then any pending transaction callback gets a GENERIC_ERROR with
        // "purchase_cancel". Finally, the machine returns to idle from the four listed states, and
        // any other state is left as is.
        cancelled = true;
        VendingCallback callback = (VendingCallback)machine.getData("transactionCallback", VendingCallback.class);
        if(callback != null) {
            callback.onError(new VendingException(VendingManager.ErrorType.GENERIC_ERROR, "purchase_cancel"));
        }
        switch(machine.currentState.name) {
            case "readyToPurchase":
                machine.transition("readyToPurchase~idle");
                break;
            case "waitingToPurchase":
                machine.transition("waitingToPurchase~idle");
                break;
            case "payment":
                machine.transition("payment~idle");
                break;
            case "unsubscribe":
                machine.transition("unsubscribe~idle");
                break;
        }
    }

    /**
     * Checks if the content info analytics flag is set.
     * @return boolean
     */
    public boolean isContentInfoGA() {
        // Returns false when no machine exists yet, instead of reading data.
        if (machine == null) {
            return false;
        }
        return machine.getDataOrDefault("contentInfoGA", Boolean.class, false);
    }

    /**
     * Sets the content info analytics flag.
     * @param value Flag value.
     */
    public void setContentInfoGA(boolean value) {
        if (machine != null) {
            machine.setData("contentInfoGA", value);
        }
    }

    public String getPriceText(OfferDetails details) {
        // Not logged in gives an empty string, whether or not details are given.
        if (loginController.getLoginStatus() != LoginStatus.LoggedIn)
            return "";

        Dictionary dict = Dictionary.getInstance();

        String priceText;
        if (details == null) {
            priceText = dict.getString(AppStrings.not_available_abbrev);
        } else {
            String currencyCode = details.offerData.billing != null ? details.offerData.billing.currency_code : "";
            // "Rp" is used only for IDR, compared case-insensitively; every other code, or missing
            // billing, gives "$". For example, "idr" with price 50000 gives "Rp50000" followed by
            // the append and month strings. Missing billing gives "$" with no price.
            priceText = ("USD".equalsIgnoreCase(currencyCode) || !"IDR".equalsIgnoreCase(currencyCode) ? "$" : "Rp")
                    + (details.offerData.billing != null ? details.offerData.billing.price : "") + dict.getString(AppStrings.pricing_message_append_value) + dict.getString(AppStrings.month);
        }

        return priceText;
    }

    /**
     * Stores the three keys that ConfirmUnsubscribeAction and ProcessUnsubscribeAction read, and
     * only then fires the transition that runs them.
     */
    public void startUnsubscribe(OfferDetails details, boolean isTrial, VendingCallback transactionCallback) {
        RemoteLogHub.getInstance().log("m", LogLevel.INFO, "PurchaseManager, unsubscribe(). OfferDetails=[{}], IsTrial=[{}]", details, isTrial);
        machine.setData("offerDetails", details);
        machine.setData("transactionCallback", transactionCallback);
        machine.setData("isTrial", isTrial);
        machine.transition("idle~unsubscribe");
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * activityRef starts null. setActivity must have been called before this runs while AppManager
     * has no current activity.
     */
    public Activity getActivity() {
        Activity activity = AppManager.getCurrentActivity();

        return activity == null ? activityRef.get() : activity;
    }

    public void showSubscriptionSuccessDialog(boolean isUnsubscribe) {
        OfferDetails details = machine.getData("offerDetails", OfferDetails.class);
        boolean isTrial = machine.getDataOrDefault("isTrial", Boolean.class, false);
        VendingCallback callback = (VendingCallback)machine.getData("transactionCallback", VendingCallback.class);
        String packageTitle = details != null ? details.offerData.name : "";
        // Falls back to "7" days when no offer details are stored.
        String offerTrialDays0 = details != null ? details.getDays() : "7";
        BasePurchaseViewManager viewManager = this.viewManager;
        RemoteLogHub.getInstance().log("b1", "BasePurchaseViewManager, showSubscriptionSuccessfulDialog()");
        int messageId;
        if (isUnsubscribe) {
            messageId = isTrial ? AppStrings.dialog_successfully_unsubscribed_to_trial
                    : AppStrings.dialog_successfully_unsubscribed_to_package;
        } else {
            messageId = isTrial ? AppStrings.dialog_successfully_subscribed_to_trial
                    : AppStrings.dialog_successfully_subscribed_to_package;
        }
        // only the subscribed-to-trial message carries the trial length
        String message = isTrial && !isUnsubscribe
                ? Dictionary.getInstance().getString(messageId, packageTitle, offerTrialDays0)
                : Dictionary.getInstance().getString(messageId, new Object[]{packageTitle});
        // The button listener receives the view manager and the pending transaction callback read
        // above.
        SuccessDialogClickListener listener = new SuccessDialogClickListener(viewManager, callback);
        AlertBuilder alert = new SimpleAlert.SimpleAlertBuilder();
        alert.title = packageTitle;
        alert.message = message;
        alert.buttonListener = listener;
        alert.show(getActivity());
    }

    /**
     * The "ghost_packs" client config: maps an offer id to the id of a ghost pack whose ownership
     * blocks buying that offer.
     */
    public static class GhostPackConfig {
        public Map<String, String> packs;
    }

    public static class StateParams {
        public Map<String, String> params;
    }

    public interface ViewCallback {
        void onOffersLoaded(List<OfferDetails> offers);

        void onFailure(String message);

        void onMessage(String message);
    }
}
