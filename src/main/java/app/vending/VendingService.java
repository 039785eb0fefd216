/*
 * Declares fetching, making and cancelling a purchase for an offer; the last two report through a
 * request handler.
 */
package app.vending;

import com.symerex.client.rest.data.OfferData;
import com.symerex.client.rest.data.PurchasedData;

public interface VendingService {
    PurchasedData fetchPurchase(OfferData offerData);

    void purchase(OfferData offerData, BaseRequestHandler requestHandler);

    void cancelPurchase(OfferData offerData, BaseRequestHandler requestHandler);
}
