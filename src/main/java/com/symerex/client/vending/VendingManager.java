package com.symerex.client.vending;

import android.content.Context;

import com.symerex.client.auth.AuthController;
import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.data.PrepaidBillingDetailsData;
import com.symerex.client.rest.data.RelatedOffersResponse;
import com.symerex.client.vending.error.VendingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.base.AppStrings;
import app.content.dictionary.Dictionary;
import app.offer.model.OfferDetails;
import app.offer.model.OfferProviderRegistry;
import app.offer.vending.CachedPurchase;
import app.offer.vending.DelegatingVendingStore;
import app.offer.vending.NoOpVendingStore;
import app.offer.vending.PurchasedOffersManager;
import app.offer.vending.VendingStore;
import app.vending.Offer;
import app.vending.PeriodicRefresher;
import app.vending.VendingController;
import app.vending.VendingService;
import app.vending.model.OfferCatalog;
import retrofit2.Response;
import rx.Completable;
import rx.Subscription;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Holds the offers and the profile's purchases. The offers come from offers.json through the
 * offer registry, the purchases from purchases.json through the purchase store (a
 * PurchasedOffersManager once a profile is signed in, a NoOpVendingStore before). Every
 * entitlement answer is read from the purchases the server returned: with no purchases loaded
 * nothing counts as purchased.
 */
public class VendingManager {

    public static final Logger logger = LoggerFactory.getLogger(VendingManager.class);

    private static VendingManager instance;

    public enum ErrorType {
        GENERIC_ERROR, NETWORK_ERROR, SERVER_ERROR
    }

    /**
     * The order is fixed: PurchasePlaybackCheck switches on the ordinals (purchased, not
     * purchased, prepaid).
     */
    public enum PurchaseStatus {
        PURCHASED, NOT_PURCHASED, PREPAID
    }

    public final VendingState state = new VendingState();

    /**
     * Store of the profile's purchases. Its delegate is swapped on sign-in and reset.
     */
    public final DelegatingVendingStore store = new DelegatingVendingStore();

    public Context context;
    public CoreAPI coreAPI;
    public AuthController authController;
    public String profileId;
    public boolean debugMode;
    public boolean initialized;

    /** The offers known from offers.json, keyed by offer id. */
    public OfferProviderRegistry vendingClient;
    public OfferCatalog offerCatalog;
    public Map<String, VendingService> vendingServices = new HashMap<>();
    public Action0 subscriptionChangeAction;
    public Action0 callback;
    public VendingController controller;
    public PeriodicRefresher periodicRefresher;

    /** Offers and purchases of the last refresh, dropped on init. */
    public Map<String, Offer> cachedOffers;
    public Map<String, CachedPurchase> cachedPurchases;

    public boolean prepaidAvailable;
    public PrepaidBillingDetailsData prepaidBillingDetails;

    /** The purchase waiting to be finished; cancelled when the player closes. */
    public Subscription pendingPurchase = Subscriptions.unsubscribed();

    /**
     * Run after every successful refresh: drops the cached views, notes whether a prepaid
     * purchase is held and tells the listeners.
     */
    public final Action0 refreshAction = this::onRefreshed;

    public VendingManager() {
        store.delegate = new NoOpVendingStore();
    }

    public static synchronized VendingManager getInstance() {
        if (instance == null) {
            instance = new VendingManager();
        }
        return instance;
    }

    public final void onRefreshed() {
        cachedOffers = null;
        cachedPurchases = null;
        VendingStore delegate = store.getDelegate();
        prepaidAvailable = delegate instanceof PurchasedOffersManager
                && !((PurchasedOffersManager) delegate).inactiveSkus.isEmpty();
        if (subscriptionChangeAction != null) {
            subscriptionChangeAction.call();
        }
        if (callback != null) {
            callback.call();
        }
    }

    /**
     * Purchases held by other vending services are read in the purchase store's status check, so
     * nothing is pending here once the refresh starts.
     */
    public Completable onChanged() {
        return Completable.fromAction(() -> state.setSyncRequested(false));
    }

    /**
     * Drops the profile's purchases: the store falls back to no purchases until the next sign-in
     * and the state asks for a refresh.
     */
    public void reset() {
        store.delegate = new NoOpVendingStore();
        cachedOffers = null;
        cachedPurchases = null;
        prepaidAvailable = false;
        prepaidBillingDetails = null;
        state.setRefreshState(VendingState.RefreshState.NEEDS_REFRESH);
    }

    /**
     * Refreshes offers and purchases.
     */
    public Completable refresh() {
        if (controller == null) {
            return Completable.error(new VendingException(ErrorType.GENERIC_ERROR, "Vending is not initialized"));
        }
        return controller.refreshOffersAndSubscriptions();
    }

    /**
     * Refreshes the purchases only.
     */
    public Completable refreshSubscriptions() {
        if (controller == null) {
            return Completable.error(new VendingException(ErrorType.GENERIC_ERROR, "Vending is not initialized"));
        }
        return controller.refreshSubscriptions();
    }

    public boolean isReady() {
        return state.isUpdated();
    }

    /**
     * The offer details known from offers.json, keyed by offer id; empty before the first load.
     */
    public Map<String, OfferDetails> getOffers() {
        OfferProviderRegistry registry = vendingClient;
        return registry != null ? registry.offers : Collections.<String, OfferDetails>emptyMap();
    }

    /**
     * Every known offer paired with the profile's purchase of it, keyed by offer id.
     */
    public synchronized Map<String, Offer> getOfferMap() {
        Map<String, Offer> offers = cachedOffers;
        if (offers == null) {
            offers = new LinkedHashMap<>();
            for (OfferDetails details : getOffers().values()) {
                String offerId = details.offerData.offer_id;
                offers.put(offerId, new Offer(details, store.findOffer(offerId)));
            }
            cachedOffers = offers;
        }
        return offers;
    }

    public Collection<Offer> getAllOffers() {
        return new ArrayList<>(getOfferMap().values());
    }

    /**
     * The offer with the given id, or null when offers.json did not list it.
     */
    public Offer getOffer(String offerId) {
        if (offerId == null) {
            return null;
        }
        return getOfferMap().get(offerId);
    }

    public Offer findOffer(String offerId) {
        return getOffer(offerId);
    }

    /**
     * The known offers among the given ids, in the order given.
     */
    public List<Offer> getOffers(List<String> offerIds) {
        List<Offer> offers = new ArrayList<>();
        if (offerIds != null) {
            for (String offerId : offerIds) {
                Offer offer = getOffer(offerId);
                if (offer != null) {
                    offers.add(offer);
                }
            }
        }
        return offers;
    }

    public List<OfferDetails> getOfferDetails(List<String> offerIds, Collection<Offer> offers) {
        List<OfferDetails> details = new ArrayList<>();
        for (Offer offer : offers) {
            details.add(offer.offerDetails);
        }
        return details;
    }

    /**
     * The offers that unlock any of the given SKUs; with purchasedOnly, only those the profile
     * has purchased.
     */
    public List<OfferDetails> getOfferDetails(List<String> skuIds, boolean purchasedOnly) {
        List<OfferDetails> details = new ArrayList<>();
        if (skuIds == null || skuIds.isEmpty()) {
            return details;
        }
        for (Offer offer : getOfferMap().values()) {
            List<String> offerSkus = offer.offerDetails.offerData.sku;
            if (offerSkus == null || Collections.disjoint(offerSkus, skuIds)) {
                continue;
            }
            if (!purchasedOnly || offer.isPurchased()) {
                details.add(offer.offerDetails);
            }
        }
        return details;
    }

    /**
     * PURCHASED when an active or canceled purchase covers one of the SKUs, PREPAID when only a
     * scheduled one does, NOT_PURCHASED otherwise (also with no purchases loaded).
     */
    public PurchaseStatus getPurchaseStatus(List<String> skuIds) {
        if (skuIds == null || skuIds.isEmpty()) {
            return PurchaseStatus.NOT_PURCHASED;
        }
        if (store.getSkuSignature(skuIds) != null) {
            return PurchaseStatus.PURCHASED;
        }
        if (store.getPurchaseToken(skuIds) != null) {
            return PurchaseStatus.PREPAID;
        }
        return PurchaseStatus.NOT_PURCHASED;
    }

    /**
     * True only when an active or canceled purchase covers one of the SKUs.
     */
    public boolean isEntitled(List<String> skuIds) {
        return skuIds != null && !skuIds.isEmpty() && store.getSkuSignature(skuIds) != null;
    }

    public boolean isSubscribed(List<String> skuIds) {
        return isEntitled(skuIds);
    }

    /**
     * The SKUs of the profile's active and canceled purchases.
     */
    public List<String> getPurchasedSkus() {
        VendingStore delegate = store.getDelegate();
        if (delegate instanceof PurchasedOffersManager) {
            return new ArrayList<>(((PurchasedOffersManager) delegate).activeSkus);
        }
        return new ArrayList<>();
    }

    public Collection<String> getSkuIds() {
        return getPurchasedSkus();
    }

    /**
     * Ids of the offers the profile has purchased.
     */
    public Set<String> getActiveSubscriptions() {
        Set<String> ids = new HashSet<>();
        for (Offer offer : getOfferMap().values()) {
            if (offer.isPurchased()) {
                ids.add(offer.getOfferId());
            }
        }
        return ids;
    }

    /**
     * The SKU a session is reported under: the purchased one, else the scheduled one, else the
     * first listed.
     */
    public String selectSku(List<String> skuIds) {
        if (skuIds == null || skuIds.isEmpty()) {
            return null;
        }
        String sku = store.getSkuSignature(skuIds);
        if (sku == null) {
            sku = store.getPurchaseToken(skuIds);
        }
        return sku != null ? sku : skuIds.get(0);
    }

    public String resolveSku(List<String> skuIds) {
        return selectSku(skuIds);
    }

    public String resolveSku(String skuId) {
        return skuId == null ? null : selectSku(Collections.singletonList(skuId));
    }

    public String getProviderName() {
        return Dictionary.getInstance().getString(AppStrings.carrier_name);
    }

    /**
     * The next recurring charge date of the prepaid billing, formatted for display; empty when
     * unknown.
     */
    public String getNextBillingDate() {
        PrepaidBillingDetailsData details = prepaidBillingDetails;
        if (details == null || details.next_mrc_date <= 0) {
            return "";
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(details.next_mrc_date));
    }

    /**
     * Loads the prepaid billing details of the signed-in profile (blocking), then runs onDone
     * whatever the outcome.
     */
    public void loadPrepaidBillingDetails(Runnable onDone) {
        try {
            if (coreAPI != null && authController != null && profileId != null) {
                Response<PrepaidBillingDetailsData> response =
                        coreAPI.getPrepaidBillingDetails(authController.getBearerToken(), profileId).execute();
                if (response.isSuccessful()) {
                    prepaidBillingDetails = response.body();
                } else {
                    logger.error("loadPrepaidBillingDetails: HTTP " + response.code());
                }
            }
        } catch (IOException | RuntimeException e) {
            logger.error("loadPrepaidBillingDetails failed: " + e);
        } finally {
            if (onDone != null) {
                onDone.run();
            }
        }
    }

    /**
     * Maps each offer id to the offers tied to it.
     */
    public static Map<String, List<String>> parseRelatedOffers(RelatedOffersResponse response) {
        Map<String, List<String>> related = new HashMap<>();
        if (response != null && response.related_offers != null) {
            for (RelatedOffersResponse.RelatedOffers entry : response.related_offers) {
                if (entry != null && entry.offer_id != null) {
                    related.put(entry.offer_id, entry.related_offer_ids != null
                            ? entry.related_offer_ids : Collections.<String>emptyList());
                }
            }
        }
        return related;
    }
}
