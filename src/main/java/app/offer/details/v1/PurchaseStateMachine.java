/*
 * Configures the offer purchase state machine. It registers ten state names, the allowed "from~to"
 * transition names, a task for entering and for leaving each state, and a task for each
 * transition. Every listed state and transition is registered below, and a null entry means no
 * task runs. Other code requests transitions by name; for example, OfferActionSheet requests
 * idle~accountCreation for registration. The auth controller is used only by the partner account
 * task on the way out of accountCreation.
 */
package app.offer.details.v1;

import com.symerex.client.auth.AuthController;

import app.offers.ActivityResultTask;
import app.offers.AccountCreationTask;
import app.offers.ClearProgressRunnable;
import app.offers.CloseViewAction;
import app.offers.ConfirmSubscriptionTask;
import app.offers.ConfirmUnsubscribeAction;
import app.offers.CreatePartnerAccountTask;
import app.offers.DisableProgressTask;
import app.offers.DismissDialogAction;
import app.offers.DismissProgressRunnable;
import app.offers.DismissViewAction;
import app.offers.HideErrorTask;
import app.offers.HideProgressRunnable;
import app.offers.IdleStateTask;
import app.offers.InitializeFlowRunnable;
import app.offers.OriginalOfferTask;
import app.offers.ProcessUnsubscribeAction;
import app.offers.PurchaseErrorRunnable;
import app.offers.PurchaseManager;
import app.offers.ReadyToPurchaseTask;
import app.offers.ResetPurchaseViewRunnable;
import app.offers.SaveOfferIdRunnable;
import app.offers.SetPaymentStateRunnable;
import app.offers.ShowErrorTask;
import app.offers.ShowOffersListTask;
import app.offers.ShowPaymentRunnable;
import app.offers.ShowProgressTask;
import app.offers.WaitingToPurchaseTask;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Purchase flow state machine for offers.
 *
 * Registers the state and transition names and the tasks that run when a
 * state is entered or left and when a transition is taken.
 */

public class PurchaseStateMachine extends app.offers.PurchaseStateMachine {

    public PurchaseStateMachine(PurchaseManager purchaseFlow, AuthController authController) {
        super(purchaseFlow);

        // The ten states, including accountCreation, which OfferActionSheet reaches from idle.
        STATE_NAMES = new String[]{
                "idle",
                "initializeFlow",
                "readyToPurchase",
                "waitingToPurchase",
                "payment",
                "processingPayment",
                "unsubscribe",
                "processingUnsubscribe",
                "error",
                "accountCreation",
        };

        // Each name is a from~to pair. All 27 pairs here are passed to addTransition below.
        TRANSITION_NAMES = new String[]{
                "idle~initializeFlow",
                "idle~unsubscribe",
                "initializeFlow~readyToPurchase",
                "initializeFlow~payment",
                "initializeFlow~error",
                "readyToPurchase~payment",
                "readyToPurchase~idle",
                "readyToPurchase~waitingToPurchase",
                "waitingToPurchase~idle",
                "waitingToPurchase~initializeFlow",
                "waitingToPurchase~payment",
                "waitingToPurchase~readyToPurchase",
                "unsubscribe~idle",
                "unsubscribe~processingUnsubscribe",
                "processingUnsubscribe~idle",
                "processingUnsubscribe~error",
                "payment~processingPayment",
                "payment~idle",
                "payment~readyToPurchase",
                "payment~waitingToPurchase",
                "payment~error",
                "processingPayment~idle",
                "processingPayment~error",
                "error~idle",
                "processingPayment~accountCreation",
                "idle~accountCreation",
                "accountCreation~idle",
        };

        // Fixed-size lists backed by the two arrays.
        states = Arrays.asList(STATE_NAMES);
        transitions = Arrays.asList(TRANSITION_NAMES);

        // A new, empty map, assigned just before the states are registered.
        stateActions = new HashMap<>();

        // As the Javadoc describes, the first task runs on entering a state and the second on
        // leaving it. A null second task means nothing extra runs on leaving.
        addState("idle",
                new ShowProgressTask(this),
                null
        );

        addState("initializeFlow",
                new InitializeFlowRunnable(this),
                null
        );

        addState("waitingToPurchase",
                new SaveOfferIdRunnable(this),
                null
        );

        addState("readyToPurchase",
                new ShowOffersListTask(this),
                new OriginalOfferTask(this)
        );

        addState("payment",
                new ConfirmSubscriptionTask(this),
                new DismissViewAction(this)
        );

        // On leaving processingPayment, the inherited fallbackAction runs instead of a task built
        // here.
        addState("processingPayment",
                new ProcessingPaymentAction(),
                fallbackAction
        );

        addState("unsubscribe",
                new ConfirmUnsubscribeAction(this),
                new DismissDialogAction(this)
        );

        addState("processingUnsubscribe",
                new ProcessUnsubscribeAction(this),
                new CloseViewAction(this)
        );

        addState("error",
                new ShowErrorTask(this),
                new HideErrorTask(this)
        );

        // The auth controller passed to the constructor is handed only to the task that runs on
        // leaving accountCreation.
        addState("accountCreation",
                new AccountCreationTask(this),
                new CreatePartnerAccountTask(this, authController));

        // A new, empty map, assigned just before the transitions are registered.
        transitionActions = new HashMap<>();

        // Idle
        addTransition("idle~unsubscribe",
                null);

        addTransition("idle~initializeFlow",
                new IdleStateTask(this));

        // Initialize Flow
        addTransition("initializeFlow~readyToPurchase",
                null);

        addTransition("initializeFlow~payment",
                null);

        addTransition("initializeFlow~error",
                null);

        // Ready To Purchase
        addTransition("readyToPurchase~idle",
                new DisableProgressTask(this));

        addTransition("readyToPurchase~waitingToPurchase",
                new ActivityResultTask(this));

        addTransition("readyToPurchase~payment",
                new ReadyToPurchaseTask(this));

        // Waiting To Purchase
        WaitingToPurchaseTask waitingToPurchaseTask = new WaitingToPurchaseTask(this);
        addTransition("waitingToPurchase~initializeFlow", waitingToPurchaseTask);
        addTransition("waitingToPurchase~readyToPurchase", waitingToPurchaseTask);
        addTransition("waitingToPurchase~payment", waitingToPurchaseTask);

        addTransition("waitingToPurchase~idle",
                new HideProgressRunnable(this));

        // Payment
        addTransition("payment~idle",
                new ClearProgressRunnable(this));

        addTransition("payment~readyToPurchase",
                null);

        addTransition("payment~waitingToPurchase",
                null);

        addTransition("payment~error",
                null);

        addTransition("payment~processingPayment",
                new SetPaymentStateRunnable(this));

        // Processing Payment
        addTransition("processingPayment~idle",
                new ResetPurchaseViewRunnable(this));

        addTransition("processingPayment~error",
                null);

        // Unsubscribe
        addTransition("unsubscribe~idle",
                new DismissProgressRunnable(this));

        addTransition("unsubscribe~processingUnsubscribe",
                null);

        // Processing Unsubscribe
        addTransition("processingUnsubscribe~idle",
                new ShowPaymentRunnable(this));

        addTransition("processingUnsubscribe~error",
                null);

        // Error
        addTransition("error~idle",
                new PurchaseErrorRunnable(this));

        // Account Creation
        addTransition("processingPayment~accountCreation",
                null);

        // This is the transition that OfferActionSheet requests for the register action.
        addTransition("idle~accountCreation",
                null);

        addTransition("accountCreation~idle",
                null);
    }

}
