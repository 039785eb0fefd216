/*
 * Sends purchase and cancel transactions for one profile through CoreAPI, each with the current
 * bearer token and a guide provider path segment. Both go through execute, which runs the Retrofit
 * call synchronously and reports the outcome to the handler as onSuccess or onError. A cancel
 * without a given purchase id first looks the purchase up with fetchPurchase, so it makes two
 * blocking requests in turn.
 */
package app.vending;

import com.symerex.client.auth.AuthController;
import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.data.CancelPostData;
import com.symerex.client.rest.data.ExtendedPropertiesList;
import com.symerex.client.rest.data.OfferData;
import com.symerex.client.rest.data.PurchasePostData;
import com.symerex.client.rest.data.PurchasedData;
import com.symerex.client.rest.data.PurchasedResponse;
import com.symerex.client.rest.data.TransactionResponse;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.error.VendingException;

import java.io.IOException;

import app.content.ServerConfig;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Vending service of the platform itself: buys through purchase.json and cancels through
 * cancel.json for the signed-in profile. Calls block, so callers run them off the main thread.
 */
public class CoreVendingService implements VendingService {

    public final CoreAPI coreApi;
    public final AuthController authController;
    public final String profileId;

    public CoreVendingService(CoreAPI coreApi, AuthController authController, String profileId) {
        this.coreApi = coreApi;
        this.authController = authController;
        this.profileId = profileId;
    }

    /**
     * The guide provider path segment: the offer's own when it names one, else the carrier.
     */
    public static String guideProvider(OfferData offerData) {
        String provider = offerData.getExtendedProperty("guide_provider");
        // A null guide_provider and an empty one both fall back to the API host.
        return provider != null && !provider.isEmpty() ? provider : ServerConfig.getApiHost();
    }

    /**
     * The profile's current purchase of the offer, or null when it has none (or the request
     * failed).
     */
    @Override
    public PurchasedData fetchPurchase(OfferData offerData) {
        try {
            // toBlocking().single() waits for exactly one emission. An empty or multi-item stream
            // throws, and the exception lands in the catch below.
            PurchasedResponse response = coreApi.getPurchased(authController.getBearerToken(), profileId,
                    "content", offerData.offer_id, null, null).toBlocking().single();
            if (response != null && response.purchase_infos != null) {
                for (PurchasedData purchase : response.purchase_infos) {
                    // The response is still filtered by offer_id. An offer without an id never
                    // matches, which gives null.
                    if (offerData.offer_id != null && offerData.offer_id.equals(purchase.offer_id)) {
                        return purchase;
                    }
                }
            }
        } catch (RuntimeException e) {
            // Failures are logged and turned into null, so callers cannot tell a failed lookup
            // from a missing purchase.
            VendingManager.logger.error("fetchPurchase failed for " + offerData.offer_id + ": " + e);
        }
        return null;
    }

    @Override
    public void purchase(OfferData offerData, BaseRequestHandler requestHandler) {
        // The plain purchase sends an empty extended properties list.
        purchase(offerData, new ExtendedPropertiesList(), requestHandler);
    }

    public void purchase(OfferData offerData, ExtendedPropertiesList properties, BaseRequestHandler requestHandler) {
        PurchasePostData postData = new PurchasePostData(offerData.offer_id, properties);
        execute(coreApi.purchase(authController.getBearerToken(), postData, profileId, guideProvider(offerData)),
                requestHandler);
    }

    @Override
    public void cancelPurchase(OfferData offerData, BaseRequestHandler requestHandler) {
        PurchasedData purchase = fetchPurchase(offerData);
        // When no purchase is found, the cancel is still sent, with a null purchase id.
        cancelPurchase(offerData, purchase != null ? purchase.id : null, requestHandler);
    }

    public void cancelPurchase(OfferData offerData, String purchaseId, BaseRequestHandler requestHandler) {
        CancelPostData postData = new CancelPostData(offerData.offer_id, purchaseId, null);
        execute(coreApi.cancel(authController.getBearerToken(), postData, profileId, guideProvider(offerData)),
                requestHandler);
    }

    private static void execute(Call<TransactionResponse> call, BaseRequestHandler requestHandler) {
        try {
            Response<TransactionResponse> response = call.execute();
            // For a non-2xx HTTP reply, the error wraps the response so the handler can inspect
            // it.
            if (!response.isSuccessful()) {
                requestHandler.onError(new VendingException(response));
                return;
            }
            TransactionResponse body = response.body();
            // A 2xx reply with no body or no purchase_info still counts as success and passes
            // null.
            requestHandler.onSuccess(body != null ? body.purchase_info : null);
        } catch (IOException e) {
            // On a network or I/O failure, the error carries no response.
            requestHandler.onError(new VendingException(null));
        }
    }
}
