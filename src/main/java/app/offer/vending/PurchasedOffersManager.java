/*
 * Keeps a local record of one account's purchases and answers entitlement questions from it. The
 * update methods fetch three categories from the remote getPurchased call ("content", "mhd" and,
 * filtered by the offer list, "expired_trial") and rewrite the matching PurchaseDatabase tables.
 * reset then rebuilds the in-memory offer maps and SKU sets from those tables. checkStatus runs
 * this whole refresh on a worker thread, adds purchases fetched from third-party vending services,
 * and then reports to a callback. purchase and consume hand off to a third-party service when the
 * offer names a catalog, and otherwise run checkStatus with a fallback task. setTrialOfferDetails
 * must be called before any expired-trial data can be queried.
 */
package app.offer.vending;

import android.content.Context;

import org.slf4j.LoggerFactory;

import rx.Observable;

import com.symerex.client.auth.AuthController;
import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.data.ExtendedPropertiesList;
import com.symerex.client.rest.data.ExtendedProperty;
import com.symerex.client.rest.data.OfferData;
import com.symerex.client.rest.data.PurchasedData;
import com.symerex.client.rest.data.PurchasedResponse;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.constants.VendingConstants;
import com.symerex.client.vending.error.VendingException;

import app.vending.Offer;
import app.vending.VendingService;
import app.vending.db.PurchaseDatabase;
import app.vending.model.DefaultOfferCatalog;
import app.vending.model.OfferCatalog;
import app.offer.model.OfferDetails;
import app.track.model.StringUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

import retrofit2.HttpException;

import rx.internal.operators.EmptyObservableHolder;
import rx.internal.util.ScalarSynchronousObservable;

public class PurchasedOffersManager implements VendingStore {

    /**
     * Log entries are filed under VendingManager's logger name, not under this class.
     */
    public static final Logger LOG = LoggerFactory.getLogger(VendingManager.class);

    public final String accountId;

    public final VendingManager vendingManager;

    public final CoreAPI coreApi;

    /**
     * Local database of purchase data.
     */
    public final PurchaseDatabase purchaseDb;

    /**
     * Cached offer purchase information.
     */
    public final Map<String, CachedPurchase> purchasesByOffer = new HashMap<String, CachedPurchase>();
    /**
     * Filled only by reset, from "expired_trial" rows whose status matches EXPIRED ignoring case,
     * and keyed by the raw offer_id; findOffer checks it only when purchasesByOffer has no entry.
     */
    public final Map<String, CachedPurchase> expiredTrialsByOffer = new HashMap<String, CachedPurchase>();

    /**
     * Filled by cacheOffer with the SKUs of ACTIVE or CANCELED purchases and read by
     * getSkuSignature; inactiveSkus gets the SKUs of SCHEDULED purchases and is read by
     * getPurchaseToken.
     */
    public final Set<String> activeSkus = new HashSet<String>();
    public final Set<String> inactiveSkus = new HashSet<String>();

    public final AuthController authController;

    /**
     * When true, every getPurchased call here passes "include" as its last argument; otherwise it
     * passes null.
     */
    public final boolean expandPurchases;

    /**
     * Set by setTrialOfferDetails; while it is null or empty, no expired-trial query is made, and
     * joinOfferIds builds that query's id list from it.
     */
    public List<OfferDetails> offers;

    public final rx.functions.Action0 onDone;

    /**
     * The PurchaseDatabase is a shared static instance created by the first manager from its
     * context; later managers reuse it and ignore their own context for it.
     */
    public PurchasedOffersManager(VendingManager vendingManager, Context context, CoreAPI coreApi, String accountId, AuthController authController, boolean expandPurchases, rx.functions.Action0 onDone) {
        this.vendingManager = vendingManager;
        this.coreApi = coreApi;
        if (PurchaseDatabase.instance == null) {
            PurchaseDatabase.instance = new PurchaseDatabase(context);
        }
        this.purchaseDb = PurchaseDatabase.instance;
        this.accountId = accountId;
        this.authController = authController;
        this.expandPurchases = expandPurchases;
        this.onDone = onDone;
    }


    /**
     * Verify the Provider for a {@link #consume(String, String, VendingCallback)} and
     * {@link #purchase(String, String, VendingCallback)} operation for a given
     * {@link #vendingManager Vending Manager}.
     */
    public final VendingService findProvider(Offer offer) {
        // Each link is checked so that a missing offer, offer details or offer data leads to null
        // instead of an exception; a blank catalog name also gives null, and callers read null as
        // "handle it here".
        if (offer != null && offer.offerDetails != null && offer.offerDetails.offerData != null) {
            OfferData offerData = offer.offerDetails.offerData;
            if (StringUtils.isNotBlank((CharSequence) offerData.thirdparty_catalog_name)) {
                return vendingManager.vendingServices.get(offerData.thirdparty_catalog_name);
            }
        }
        return null;
    }

    /**
     * Join together offer ids from our cached list of offers.
     */
    public final String joinOfferIds() {
        // Returns null when no offers were set and an empty string for an empty list; for offers
        // with ids a, b and c the comma goes only between ids, giving "a,b,c".
        if (offers == null) {
            return null;
        }
        final StringBuilder buf = new StringBuilder();
        for (OfferDetails details : offers) {
            if (buf.length() > 0) {
                buf.append(',');
            }
            buf.append(details.offerData.offer_id);
        }
        return buf.toString();
    }

    /**
     * Fetch the currently active purchases.
     */
    public final void updateContentPurchases() throws IOException, VendingException {

        // Blocks the calling thread until the request finishes, so it is called from checkStatus's
        // worker thread and not from the main thread.
        PurchasedResponse purchaseResponse = null;
        try {
            Observable<PurchasedResponse> response = coreApi.getPurchased(authController.getBearerToken(), accountId,
                    "content",
                    null,
                    null,
                    expandPurchases ? "include" : null);

            // single() waits for the response and requires exactly one emitted item; an empty or
            // multi-item stream raises an error instead of returning.
            purchaseResponse = (PurchasedResponse) response.toBlocking().single();
            LOG.info("got purchased offers");

            if (purchaseResponse != null && purchaseResponse.purchase_infos != null) {
                LOG.info("remove existing CONTENT purchases from db");
                // The old table is dropped before saving so that purchases the server no longer
                // reports disappear; a null response or null list leaves the previous rows in
                // place.
                purchaseDb.dropTable("content");
                List<PurchasedData> purchases = purchaseResponse.purchase_infos;

                purchaseDb.saveAll("content", purchases);
            }
        }// catch HTTP code 4xx and 5xx errors
        catch (HttpException e) {
            LOG.error("updateContentPurchases: get purchased response failed: " + e.getCause());
            // Only this update turns an HTTP failure into a VendingException that carries the
            // response, and checkStatus passes that exception to its callback as it is.
            throw new VendingException(e.response());
            // catch other IO errors
        } catch (RuntimeException ex) {
            // Blocking Rx calls deliver checked exceptions wrapped in a RuntimeException, so an
            // IOException cause is unwrapped and rethrown; other runtime errors propagate
            // unchanged.
            if (ex.getCause() instanceof IOException) {
                LOG.error("updateContentPurchases: get purchased response failed: " + ex.getCause());
                throw (IOException) ex.getCause();
            }
            throw ex;
        }
    }

    public final void updateExpiredPurchases() throws IOException {
        // Skipped while offers is null or empty. The existing rows are read first only to decide
        // whether the table needs dropping.
        if (StringUtils.isNotEmpty((Collection<OfferDetails>) offers)) {

            List<PurchasedData> expiredTrialPurchasedData = purchaseDb.getPurchases("expired_trial");

            PurchasedResponse purchasesResponse2 = null;

            try {
                // Same request as updateContentPurchases, except that it is limited to the joined
                // offer ids and passes "include" as the fourth argument; observeOffers builds its
                // expired-trial stream with the same arguments.
                final Observable<PurchasedResponse> response2 = coreApi.getPurchased(authController.getBearerToken(), accountId,
                        "content",
                        joinOfferIds(),
                        "include",
                        expandPurchases ? "include" : null);

                purchasesResponse2 = (PurchasedResponse) response2.toBlocking().single();
                LOG.info("got expired trial offers");



                if (purchasesResponse2 != null && purchasesResponse2.purchase_infos != null) {
                    // The table is dropped only when it already held rows; the new list is saved
                    // in either case.
                    if(!expiredTrialPurchasedData.isEmpty()) {
                        LOG.info("remove existing EXPIRED TRIAL purchases from db");
                        purchaseDb.dropTable("expired_trial");
                    }
                    List<PurchasedData> purchases = purchasesResponse2.purchase_infos;

                    purchaseDb.saveAll("expired_trial",purchases);

                }
            } // catch HTTP code 4xx and 5xx errors
             catch (HttpException e) {
                LOG.error("updateExpiredPurchases: get purchased response failed: " + e.getCause());
                // HTTP failures become an IOException here, so checkStatus reports them to its
                // callback as a VendingException with a null argument.
                throw new IOException(e.getCause());
            }  // catch other IO errors
            catch (RuntimeException ex) {
                if (ex.getCause() instanceof IOException) {
                    LOG.error("updateExpiredPurchases: get purchased response failed: " + ex.getCause());
                    throw (IOException) ex.getCause();
                }
                throw ex;
            }


        }
    }

    public final void updateMhdPurchases() throws IOException {
        // Makes no request unless at least one catalog offer has purchase_type "mhd".
        if (hasMhdOffers()) {

            List<PurchasedData> mhdPurchasedData = purchaseDb.getPurchases("mhd");

            PurchasedResponse mhdPurchasesResponse = null;
            try {
                final Observable<PurchasedResponse> mhdPurchasedResponses = coreApi.getPurchased(authController.getBearerToken(), accountId,
                        "mhd",
                        null,
                        null,
                        expandPurchases ? "include" : null);

                mhdPurchasesResponse = (PurchasedResponse) mhdPurchasedResponses.toBlocking().single();

                if (mhdPurchasesResponse != null && mhdPurchasesResponse.purchase_infos != null) {
                    if (!mhdPurchasedData.isEmpty()) {
                        LOG.info("remove existing MHD purchases from db");
                        purchaseDb.dropTable("mhd");
                    }
                    List<PurchasedData> purchases = mhdPurchasesResponse.purchase_infos;

                    purchaseDb.saveAll("mhd", purchases);
                }
            } // catch HTTP code 4xx and 5xx errors
             catch (HttpException e) {
                LOG.error("updateMHDPurchases: get purchased response failed: " + e.getCause());
                throw new IOException(e.getCause());
            }  // catch other IO errors
             catch (RuntimeException ex) {
                if (ex.getCause() instanceof IOException) {
                    LOG.error("updateMHDPurchases: get purchased response failed: " + ex.getCause());
                    throw (IOException) ex.getCause();
                }
                throw ex;
            }

        }
    }

    public final boolean hasMhdOffers() {
        // Scans every offer known to vendingManager and returns true at the first "mhd" purchase
        // type; a null or empty offer map gives false.
        Map<String, OfferDetails> allOffers = vendingManager.getOffers();

        if (allOffers == null || allOffers.isEmpty())
            return false;

        for (OfferDetails details : allOffers.values()) {
            if ("mhd".equals(details.offerData.purchase_type))
                return true;
        }
        return false;
    }


    /**
     * Clear the cached purchase information and reload it from the database.
     */
    @Override
    public void reset() {
        // All four caches are cleared first so that entries from an earlier load cannot survive.
        // Loading order matters: MHD entries go in first, so cacheOffer can copy has_trial from
        // them, and content entries later overwrite MHD entries stored under the same key.
        purchasesByOffer.clear();
        activeSkus.clear();
        inactiveSkus.clear();
        expiredTrialsByOffer.clear();


        // we have stored MHD, EXPIRED TRIAL and CONTENT purchases in the DB
        // now get them from DB

        // MHD
        List<PurchasedData> mhdPurchases = purchaseDb.getPurchases("mhd");
        for (PurchasedData purchase: mhdPurchases) {
            CachedPurchase cachedPurchase = new CachedPurchase(purchase);

            // look up the offer in the loaded offer catalog, if there is one
            OfferCatalog catalog = vendingManager.offerCatalog;
            // The catalog is cast to DefaultOfferCatalog to look up the purchased offer by id. A
            // non-blank "primary_offer" property becomes the map key; for example, a purchase of
            // offer "b" whose catalog entry names primary offer "a" is stored under "a". MHD
            // purchases do not change the SKU sets.
            OfferDetails offerDetails = catalog != null ? ((DefaultOfferCatalog) catalog).offersById.get(cachedPurchase.purchasedData.offer_id) : null;
            String primaryOffer = offerDetails != null ? offerDetails.offerData.getExtendedProperty("primary_offer") : null;
            purchasesByOffer.put(StringUtils.isNotBlank((CharSequence) primaryOffer) ? primaryOffer : cachedPurchase.purchasedData.offer_id, cachedPurchase);
        }



        // EXPIRED TRIAL
        List<PurchasedData> expiredTrialPurchases = purchaseDb.getPurchases("expired_trial");
        for (PurchasedData expiredTrial: expiredTrialPurchases) {
            // Rows in the expired-trial table with any other status are skipped.
            if(VendingConstants.PURCHASED_STATUS.EXPIRED.mPurchasedStatus.equalsIgnoreCase(expiredTrial.status)) {
                CachedPurchase cachedPurchase = new CachedPurchase(expiredTrial);
                expiredTrialsByOffer.put(cachedPurchase.purchasedData.offer_id, cachedPurchase);
            }
        }

        // CONTENT
        List<PurchasedData> purchases = purchaseDb.getPurchases("content");
        // Each content row goes through cacheOffer, which also updates the active and inactive SKU
        // sets.
        if (StringUtils.isNotEmpty((Collection<PurchasedData>) purchases)) {
            for (PurchasedData purchase : purchases) {
                cacheOffer(purchase);
            }
        }
    }

    /**
     * Return the first of the given SKUs that has an active purchase.
     */
    @Override
    public String getSkuSignature(List<String> skus) {
        // Follows the order of the caller's list, so priority is decided by the caller. For
        // example, skus [x, y] with activeSkus {y, x} returns "x". Gives null when nothing is
        // active or the list is empty.
        if (activeSkus != null && !activeSkus.isEmpty() && !StringUtils.isEmpty((Collection<String>) skus)) {
            for (String sku : skus) {
                if (activeSkus.contains(sku)) {
                    return sku;
                }
            }
        }
        return null;
    }

    @Override
    public Observable<Map<String, CachedPurchase>> observeOffers() {
        // Without a bearer token or account id, emits one empty map and makes no network request.
        if (authController.getBearerToken() == null || accountId == null) {
            Map<String, CachedPurchase> purchases = Collections.emptyMap();
            return ScalarSynchronousObservable.create(purchases);
        }

        // query to find out what the user has qualified for
        final Observable<PurchasedResponse> obsPurchase = coreApi.getPurchased(authController.getBearerToken(), accountId,
                "content",
                null,
                null,
                expandPurchases ? "include" : null);

        Observable splAPIproPurchased;

        // The MHD stream is empty when no MHD offers exist, and the expired-trial stream is empty
        // when no offers were set, so they add nothing to the list.
        if (!hasMhdOffers()) {
            splAPIproPurchased = Observable.empty();
        } else {
            splAPIproPurchased = coreApi.getPurchased(authController.getBearerToken(), accountId,
                    "mhd",
                    null,
                    null,
                    expandPurchases ? "include" : null);
        }

        Observable obsPurchaseWithExpiredTrials;

        if (!StringUtils.isNotEmpty((Collection<OfferDetails>) offers)) {
            // if we do not have any offer ids, do nothing
            obsPurchaseWithExpiredTrials = Observable.empty();
        } else {
            obsPurchaseWithExpiredTrials = coreApi.getPurchased(authController.getBearerToken(), accountId,
                    "content",
                    joinOfferIds(),
                    "include",
                    expandPurchases ? "include" : null);
        }

        // return offer information for the user
        Observable purchasedResponses = Observable.from(new Observable[]{obsPurchase, splAPIproPurchased, obsPurchaseWithExpiredTrials})
                .concatMap(o -> o)
                .filter(o -> o != null)
                .toList();
        // concatMap subscribes to the streams one after another in array order (content, MHD,
        // expired-trial); null responses are dropped and the rest are collected into one list.
        List<PurchasedResponse> noResponses = Collections.emptyList();
        return purchasedResponses
                .switchIfEmpty(ScalarSynchronousObservable.create(noResponses))
                .map((offerResponseData)->{
                    // A later response overwrites an earlier one with the same offer_id, so
                    // expired-trial data wins over content data. Keys are raw offer ids, without
                    // the primary_offer remapping that reset uses, and nothing is written to the
                    // database or to this object's fields.
                    HashMap<String, CachedPurchase> cacheOffers = new HashMap<String, CachedPurchase>();

                    for (PurchasedResponse response : (List<PurchasedResponse>) offerResponseData) {
                        for (PurchasedData purchase : response.purchase_infos) {
                            // build a cache of all the offer ids and possible entitlement
                            cacheOffers.put(purchase.offer_id, // offer purchase information
                                    new CachedPurchase(purchase));
                        }
                    }
                    return cacheOffers;
                });
    }

    @Override
    public void setTrialOfferDetails(List<OfferDetails> offerDetails) {
        // Keeps the caller's list reference; joinOfferIds, updateExpiredPurchases and
        // observeOffers all read it.
        this.offers = offerDetails;
    }

    @Override
    public void checkStatus(final Callback callback) {
        // Runs on its own thread because each update blocks. Each refresh has its own try, so one
        // failure does not stop the others; error keeps the last failure, and that one decides the
        // callback result.
        Thread thread = new Thread(() -> {
            Exception error = null;

            try {
                updateContentPurchases();
            } catch (Exception e) {
                error = e;
                LOG.error("error getting CONTENT purchases: {}", e.getMessage());
            }

            try {
                updateMhdPurchases();
            }catch (IOException e) {
                error = e;
                LOG.error("error getting MHD purchases: {}", e.getMessage());
            }

            try {
                updateExpiredPurchases();
            }catch (IOException e) {
                error = e;
                LOG.error("error getting expired trial purchases: {}", e.getMessage());
            }


            // refresh the purchases held by third-party vending services
            for (OfferDetails offerDetails : vendingManager.getOffers().values()) {
                OfferData offerData = offerDetails.offerData;
                if (StringUtils.isNotBlank((CharSequence) offerData.thirdparty_catalog_name)) {
                    VendingService service = vendingManager.vendingServices.get(offerData.thirdparty_catalog_name);
                    if (service != null) {
                        purchaseDb.removeByOfferId(offerDetails.offerData.offer_id);
                        // get existing purchase
                        PurchasedData purchase = service.fetchPurchase(offerData);
                        if (purchase != null) {
                            // store new purchase data
                            purchaseDb.save("content", purchase);
                        }
                    }
                }
            }


            // clear data and re-cache offers and purchase data
            reset();

            if (callback != null) {
                // A VendingException, which only the content update produces, is passed on
                // unchanged; any other failure is reported as a VendingException with a null
                // argument.
                if (error != null) {
                    if (error instanceof VendingException) {
                        callback.onError((VendingException) error);
                    } else {
                        callback.onError(new VendingException(null));
                    }
                } else {
                    callback.onSuccess();
                }
            }

        });

        thread.setName("GetPurchasedOffersThread");
        thread.start();
    }

    /**
     * Builds the map key the same way as the MHD loop in reset. If the purchase has has_trial
     * false, it takes the flag from whatever purchasesByOffer already holds under the primary
     * offer id, looked up before this entry replaces it, and writes it onto the purchase object.
     */
    public final void cacheOffer(PurchasedData purchase) {
        CachedPurchase cachedPurchase = new CachedPurchase(purchase);
        // look up the offer in the loaded offer catalog, if there is one
        OfferCatalog catalog = vendingManager.offerCatalog;
        OfferDetails offerDetails = catalog != null ? ((DefaultOfferCatalog) catalog).offersById.get(cachedPurchase.purchasedData.offer_id) : null;
        String primaryOffer = offerDetails != null ? offerDetails.offerData.getExtendedProperty("primary_offer") : null;

        // register a trial-capable offer, even if someone might have changed the has_trial
        // flag on the purchase data
        if (!purchase.has_trial) {
            CachedPurchase trialPurchase = purchasesByOffer.get(primaryOffer);
            if (trialPurchase != null) {
                purchase.has_trial = trialPurchase.purchasedData.has_trial;
            }
        }

        purchasesByOffer.put(StringUtils.isNotBlank((CharSequence) primaryOffer) ? primaryOffer : cachedPurchase.purchasedData.offer_id, cachedPurchase);

        // update the active and inactive SKUs
        String status = cachedPurchase.purchasedData.status;
        // CANCELED counts as active, so its SKUs go to activeSkus; SCHEDULED SKUs go to
        // inactiveSkus. Any other status caches the purchase but adds no SKUs. For example, status
        // "canceled" with sku_ids [s1] adds s1 to activeSkus.
        boolean isActive = (status.equalsIgnoreCase(VendingConstants.PURCHASED_STATUS.ACTIVE.mPurchasedStatus) ||
                status.equalsIgnoreCase(VendingConstants.PURCHASED_STATUS.CANCELED.mPurchasedStatus));
        boolean isScheduled = status.equalsIgnoreCase(VendingConstants.PURCHASED_STATUS.SCHEDULED.mPurchasedStatus);

        List<String> skus = cachedPurchase.purchasedData.sku_ids;
        if ((isActive || isScheduled) && StringUtils.hasItems(skus)) {
            for (String sku : skus) {
                if (isActive) {
                    activeSkus.add(sku);
                } else {
                    inactiveSkus.add(sku);
                }
            }
        }
    }

    @Override
    public String getPurchaseToken(List<String> skus) {
        // Same search as getSkuSignature but over the SKUs of scheduled purchases: returns the
        // first listed SKU found, otherwise null.
        if (inactiveSkus != null && !inactiveSkus.isEmpty() && !StringUtils.isEmpty((Collection<String>) skus)) {
            for (String sku : skus) {
                if (inactiveSkus.contains(sku)) {
                    return sku;
                }
            }
        }
        return null;
    }

    @Override
    public void consume(final String offerId, final String offerToken, final VendingCallback callback) {
        // A null offer id is reported on the caller's thread before any thread starts; without a
        // callback, the call simply returns.
        if (offerId == null) {
            if (callback != null) {
                callback.onError(new VendingException(VendingManager.ErrorType.GENERIC_ERROR, "Null offerId parameter"));
            }
            return;
        }

        // With a provider, cancellation goes to that service and the result arrives through
        // UnsubscribeDelegateCallback. Otherwise checkStatus refreshes everything on a further
        // thread and then runs CancelFallbackTask as its callback.
        Thread thread = new Thread(() -> {
            Offer offer = vendingManager.getOffer(offerId);
            VendingService service = findProvider(offer);
            if (service != null) {
                LOG.info("Delegating Unsubscribe to: " + service.getClass().getSimpleName());
                service.cancelPurchase(offer.offerDetails.offerData, new UnsubscribeDelegateCallback(PurchasedOffersManager.this, offerId, callback));
                return;
            }
            checkStatus(new CancelFallbackTask(PurchasedOffersManager.this, offerId, offerToken, callback));

        });

        thread.setName("CancelOfferThread");
        thread.start();
    }

    @Override
    public CachedPurchase findOffer(final String offerId) {
        // Looks in purchasesByOffer first and then in expired trials; a blank id gives null.
        // Content and MHD purchases may be stored under their primary offer id, so looking up a
        // secondary offer id can miss.
        if (StringUtils.isNotBlank((CharSequence) offerId)) {
            if (purchasesByOffer.containsKey(offerId)) {
                return purchasesByOffer.get(offerId);
            } else if (expiredTrialsByOffer.containsKey(offerId)) {
                return expiredTrialsByOffer.get(offerId);
            }
        }
        return null;
    }

    @Override
    public void purchase(final String offerId, final String offerToken, final VendingCallback callback) {
        if (offerId == null) {
            if (callback != null)
                callback.onError(new VendingException(VendingManager.ErrorType.GENERIC_ERROR, "Null offerId parameter"));
            return;
        }

        // Same dispatch as consume: the provider's purchase flow with PurchaseDelegateCallback, or
        // else checkStatus followed by PurchaseFallbackTask; both get null as their third
        // argument.
        Thread thread = new Thread(() -> {
            final Offer offer = vendingManager.getOffer(offerId);

            VendingService service = findProvider(offer);
            if (service != null) {
                LOG.info("Delegating Purchase to: " + service.getClass().getSimpleName());
                service.purchase(offer.offerDetails.offerData,
                        new PurchaseDelegateCallback(PurchasedOffersManager.this, offerId, null, offerToken, callback));
                return;
            }
            checkStatus(new PurchaseFallbackTask(PurchasedOffersManager.this,
                    offerId, null, offerToken, callback));

        });

        thread.setName("PurchaseOfferThread");
        thread.start();
    }




    /**
     * Adds each property only when its input is usable: a non-blank partnerUserId is stored under
     * the "user_agent" key, and a positive timestamp in seconds is turned into milliseconds (1500
     * becomes 1,500,000) and formatted in the device's default time zone.
     */
    public final void addExtendedProperties(final ExtendedPropertiesList redeemable, final String partnerUserId, final long timestampSeconds) {
        if (StringUtils.isNotBlank((CharSequence) partnerUserId)) {
            redeemable.extended_property.add(new ExtendedProperty("user_agent", partnerUserId));
        }
        if (timestampSeconds > 0) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
            final Date acceptDate = new Date(timestampSeconds * 1000);
            final String timestamp = sdf.format(acceptDate);
            redeemable.extended_property.add(new ExtendedProperty("tos_accept_timestamp", timestamp));
        }
    }







    /**
     * Updates the in-memory caches first, then saves one row without dropping the table. The row
     * goes into "mhd" only when the catalog lists the offer with purchase_type "mhd"; an unknown
     * offer or an empty catalog means "content".
     */
    public final void storePurchase(PurchasedData data, String offerId) {

        // cache the purchase data
        cacheOffer(data);

        // determine type: content or mhd
        Map<String, OfferDetails> allOffers = vendingManager.getOffers();

        String type = "content";
        if(allOffers != null && !allOffers.isEmpty()) {
            OfferDetails offerDetails = allOffers.get(offerId);
            type = (offerDetails != null && "mhd".equals(offerDetails.offerData.purchase_type)) ? "mhd": "content";
        }

        purchaseDb.save(type, data);

    }

    /**
     * Runs the onDone action supplied to the constructor, if there is one.
     */
    public static void notifyDone(PurchasedOffersManager pm) {
        if (pm.onDone != null) {
            pm.onDone.call();
        }
    }

}
