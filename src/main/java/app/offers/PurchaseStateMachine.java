package app.offers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.error.VendingException;

import app.analytics.RemoteLogHub;
import app.base.AppStrings;
import app.base.LayoutIds;
import app.base.ResIds;
import app.content.Preferences;
import app.content.dictionary.Dictionary;
import app.offer.model.OfferDetails;
import app.offer.vending.VendingCallback;
import app.statemachine.Action;
import app.statemachine.State;
import app.statemachine.StateMachine;
import app.statemachine.Transition;
import app.vending.ThreadedBillingListener;
import d.a.a.a.b.analytics.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pool of the states and transitions of the purchase dialog flow.
 *
 * A subclass lists the state and transition names (STATE_NAMES / TRANSITION_NAMES, exposed as
 * the states / transitions lists) and registers each state with its entry and exit tasks through
 * addState, then each "from~to" transition with its task through addTransition. PurchaseManager
 * copies the listed entries from statePool / transitionPool into its state graph and starts the
 * machine in "idle". The tasks then drive the flow: ShowOffersListTask shows the offer list,
 * ConfirmSubscriptionTask the confirmation, ProcessingPaymentAction runs the purchase, and so on.
 */
public class PurchaseStateMachine {

    /**
     * Log tag of the purchase flow.
     */
    public static final String TAG = "PurchaseStateMachine";

    /**
     * Names of the states a subclass puts into the graph.
     */
    public String[] STATE_NAMES;

    /**
     * Names of the transitions ("from~to") a subclass puts into the graph.
     */
    public String[] TRANSITION_NAMES;

    public List<String> states;

    public List<String> transitions;

    /**
     * Entry and exit tasks registered per state name; a subclass creates the map before its
     * first addState call.
     */
    public HashMap<String, List<Action>> stateActions;

    /**
     * Task registered per transition name (null for a transition without a task); a subclass
     * creates the map before its first addTransition call.
     */
    public HashMap<String, Action> transitionActions;

    public final Map<String, State> statePool = new HashMap<>();

    public final Map<String, Transition> transitionPool = new HashMap<>();

    public final PurchaseManager purchaseManager;

    /**
     * View side of the flow: activity, progress indicator and the flow's data.
     */
    public final PurchaseView view;

    /**
     * Exit task of the processing state: closes the processing dialog whichever way the payment
     * ended.
     */
    public final Action fallbackAction;

    public PurchaseStateMachine(PurchaseManager purchaseManager) {
        this.purchaseManager = purchaseManager;
        this.view = new PurchaseView();
        this.fallbackAction = new CloseViewAction(this);
    }

    /**
     * The view manager is read from the PurchaseManager on each call.
     */
    public BasePurchaseViewManager getViewManager() {
        return purchaseManager.viewManager;
    }

    /**
     * Creates the state into the pool. Either task may be null.
     */
    public void addState(String name, Action entryAction, Action exitAction) {
        State state = new State(name, entryAction, exitAction);
        statePool.put(name, state);
        List<Action> actions = new ArrayList<>();
        if (entryAction != null) {
            actions.add(entryAction);
        }
        if (exitAction != null) {
            actions.add(exitAction);
        }
        stateActions.put(name, actions);
    }

    /**
     * Creates the transition "from~to" into the pool. Both states must already be in the pool.
     */
    public void addTransition(String name, Action action) {
        String[] ends = name.split("~");
        State from = statePool.get(ends[0]);
        State to = statePool.get(ends[1]);
        if (from == null || to == null) {
            throw new IllegalStateException("Trying to add a transition " + name + ", but either parent or target state is not in the pool!");
        }
        transitionPool.put(name, new Transition(from, to, action));
        transitionActions.put(name, action);
    }

    /**
     * Shows the progress indicator of the open offers dialog.
     */
    public void showProgress() {
        view.setProgressVisible(true);
    }

    /**
     * Reads the flow's data held by the purchase machine.
     */
    public class DataStore {

        public <T> T getValue(String key, Class<T> clazz) {
            StateMachine machine = purchaseManager.machine;
            return machine != null ? machine.getData(key, clazz) : null;
        }

        public <T> T getValue(String key, Class<T> clazz, T defaultValue) {
            StateMachine machine = purchaseManager.machine;
            return machine != null ? machine.getDataOrDefault(key, clazz, defaultValue) : defaultValue;
        }
    }

    public class PurchaseView {

        public final DataStore store = new DataStore();

        public Activity getActivity() {
            return purchaseManager.getActivity();
        }

        /**
         * Shows or hides the spinner of the offers dialog on the main thread. Without an open
         * offers dialog nothing changes.
         */
        public void setProgressVisible(final boolean visible) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    View dialogView = getViewManager().offersDialogView;
                    View spinner = dialogView != null ? dialogView.findViewById(ResIds.spinner) : null;
                    if (spinner != null) {
                        spinner.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Entry task of "processingPayment": shows the processing dialog and, once it is shown, sends
     * the purchase of the stored offer to the store. Success leads to "idle" (the success dialog),
     * failure to "error" with errorStateCode 2.
     */
    public class ProcessingPaymentAction extends Action {

        @Override
        public void run() {
            final StateMachine machine = this.machine;
            final OfferDetails details = machine.getData("offerDetails", OfferDetails.class);
            boolean isTrial = machine.getDataOrDefault("isTrial", Boolean.class, false);
            if (details == null) {
                RemoteLogHub.getInstance().log(TAG, LogLevel.INFO, "StateMachine, PROCESSING_PAYMENT: No OfferDetails! Aborting purchase.");
                machine.setData("errorStateCode", 2);
                machine.setData("errorVendingException", new VendingException(VendingManager.ErrorType.GENERIC_ERROR,
                        "Failed to find Offer to purchase"));
                machine.transition("processingPayment~error");
                return;
            }
            RemoteLogHub.getInstance().log(TAG, LogLevel.INFO, "StateMachine, PROCESSING_PAYMENT: Processing, Offer={}", details);

            final VendingCallback callback = new VendingCallback() {
                @Override
                public void onSuccess() {
                    Analytics.trackScreen("Purchase Complete Success", details);
                    RemoteLogHub.getInstance().log(TAG, LogLevel.INFO, "StateMachine, PROCESSING_PAYMENT: Purchase complete.");
                    machine.transition("processingPayment~idle");
                }

                @Override
                public void onError(VendingException vendingException) {
                    Analytics.trackScreen("Purchase Complete Failure", details);
                    RemoteLogHub.getInstance().log(TAG, LogLevel.INFO, "StateMachine, PROCESSING_PAYMENT: Purchase failed.");
                    machine.setData("errorStateCode", 2);
                    machine.setData("errorVendingException", vendingException);
                    machine.transition("processingPayment~error");
                }
            };
            Runnable purchaseTask = new Runnable() {
                @Override
                public void run() {
                    VendingManager manager = VendingManager.getInstance();
                    String userAgent = Preferences.getInstance().preferences.getString("purchase_user_agent", "");
                    manager.store.purchase(details.offerData.offer_id, userAgent, new ThreadedBillingListener(manager, callback));
                }
            };

            BasePurchaseViewManager viewManager = getViewManager();
            RemoteLogHub.getInstance().log("b1", LogLevel.DEBUG, "BasePurchaseViewManager, showPurchaseProcessingDialog()");
            Activity activity = viewManager.getActivity();
            // Without an activity there is no dialog to wait for, so the purchase is sent at once.
            if (activity == null) {
                purchaseTask.run();
                return;
            }
            String title;
            String text;
            if (isTrial) {
                Analytics.trackScreen("Start trial Processing", details);
                title = Dictionary.getInstance().getString(AppStrings.dialog_offer_processing_trial_start_title);
                text = Dictionary.getInstance().getString(AppStrings.dialog_offer_processing_trial_start_text);
            } else {
                Analytics.trackScreen("Purchase Processing", details);
                title = Dictionary.getInstance().getString(AppStrings.dialog_offer_processing_purchase_title);
                text = Dictionary.getInstance().getString(AppStrings.dialog_offer_processing_purchase_text);
            }
            // The dialog has no buttons and ignores the back key while the purchase runs.
            TextView textView = (TextView) viewManager.showDialog(activity, null, title, LayoutIds.dialog_offer_processing, null, null,
                    null, new NoopBackKeyListener(viewManager), new RunnableDialogShownListener(viewManager, purchaseTask))
                    .findViewById(ResIds.dialog_offer_processing_text);
            new Handler(Looper.getMainLooper()).post(new SetTextRunnable(viewManager, textView, text));
        }
    }
}
