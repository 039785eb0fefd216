package app.vending;

import com.symerex.client.rest.data.PurchasedData;
import com.symerex.client.vending.error.VendingException;

/**
 * Result of a purchase or cancel sent to a vending service.
 */
public interface BaseRequestHandler {

    /**
     * The purchase as the service holds it after the transaction; null when it returned none.
     */
    void onSuccess(PurchasedData purchase);

    void onError(VendingException error);
}
