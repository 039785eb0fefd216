/*
 * Wraps a vending callback so that, when prepaid billing is available, success is reported through
 * the prepaid billing-details load started on a new named thread. Errors pass straight through to
 * the wrapped callback.
 */
package app.vending;

import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.error.VendingException;

import app.offer.vending.VendingCallback;

public class ThreadedBillingListener implements VendingCallback {
    public final VendingManager manager;
    public final VendingCallback listener;

    public ThreadedBillingListener(VendingManager manager, VendingCallback billingListener) {
        this.manager = manager;
        this.listener = billingListener;
    }

    @Override
    public void onError(VendingException e) {
        listener.onError(e);
    }

    @Override
    public void onSuccess() {
        if (manager.prepaidAvailable) {
            // The wrapped callback's onSuccess is handed to the loader instead of being called
            // here.
            final Runnable r = listener::onSuccess;
            Thread thread = new Thread(() -> manager.loadPrepaidBillingDetails(r));
            thread.setName("PrepaidBillingDetailsThread");
            thread.start();
        } else {
            listener.onSuccess();
        }
    }
}
