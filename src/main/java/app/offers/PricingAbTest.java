package app.offers;

import android.util.Log;

import app.di.AppComponent.RestClientComponent;
import app.experiments.ExperimentProvider;
import app.experiments.ExperimentRegistry;
import app.offer.model.RawOffer;
import app.offer.vending.CachedPurchase;
import app.track.model.StringUtils;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.constants.VendingConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.functions.Func1;

/**
 * Class for handling A/B testing of offer ids
 */

public class PricingAbTest {
    public static PricingAbTest instance;

    public Map<String, String> offerMapping = new HashMap<>();

    private static final String OFFER_ID_PREFIX = "offer_id_";

    /**
     * The one instance; its offerMapping is shared by every caller.
     */
    public static synchronized PricingAbTest getInstance() {
        if (instance == null) {
            instance = new PricingAbTest();
        }
        return instance;
    }

    public static String getTag() {
        return "k1";
    }

    /**
     * Replaces offers in the list according to the active pricing experiments.
     */
    public class OfferMergeFunc implements Func1<List<RawOffer>, Observable<List<RawOffer>>> {
        @Override
        public Observable<List<RawOffer>> call(final List<RawOffer> originalOffers) {
            Observable<List<RawOffer>> out;
            // With the A/B flag off, the list passes through unchanged and offerMapping keeps
            // whatever it held before.
            if (!FeatureFlags.getEnableAbTests()) {
                Log.d(getTag(), "AB Pricing Test: A/B disabled. Skipping transformation");
                out = Observable.just(originalOffers);
                // The configuration does not allow A/B tests. Skipping transformations.
            } else {
                // Adjust offer ids according to Experiment Registry
                final Map<String, RawOffer> originalOffersMap = PricingAbTest.toOfferMap(originalOffers);
                // Only ids that a registry maps to a different id appear in this map. Ids without
                // an override are left out.
                final Map<String, String> offerIdMapping = getOfferIdMapping(originalOffersMap.keySet());
                final VendingManager vendingManager = VendingManager.getInstance();

                // Get related offers
                out = getRelatedOffers(vendingManager, originalOffersMap.keySet())
                        .flatMap(new Func1<Map<String, List<String>>, Observable<List<RawOffer>>>() {
                            @Override
                            public Observable<List<RawOffer>> call(final Map<String, List<String>> relatedOffers) {
                                // Trim list of offers, if alternative offer(s) is already active
                                Observable<List<RawOffer>> offersOut;
                                // A null map is what getRelatedOffers emits on TV, so on TV no
                                // offer is replaced and offerMapping is emptied.
                                if (relatedOffers == null || relatedOffers.isEmpty()) {
                                    Log.d(getTag(), "AB Pricing Test: No active tests or related offers found. " +
                                            "Proceeding with unmodified list of offers: " + originalOffersMap);
                                    offerMapping.clear();
                                    offersOut = Observable.just(originalOffers);
                                } else {
                                    offersOut = getCachedPurchase(vendingManager)
                                            .flatMap(new Func1<Map<String, CachedPurchase>, Observable<List<RawOffer>>>() {
                                                @Override
                                                public Observable<List<RawOffer>> call(Map<String, CachedPurchase> stringVendingStatusMap) {
                                                    // offerMapping is cleared and rebuilt on every
                                                    // emission of cached purchases, so it reflects only
                                                    // the latest adjustment.
                                                    offerMapping.clear();
                                                    Map<String, RawOffer> result = PricingAbTest.this.adjustOffers(originalOffersMap, relatedOffers, stringVendingStatusMap, offerIdMapping);
                                                    // The result follows HashMap iteration order, not
                                                    // the order of the incoming list.
                                                    return Observable.from(result.values())
                                                            .toList();
                                                }
                                            });
                                }
                                return offersOut;
                            }
                        });
            }
            return out;
        }
    }

    /**
     * Creates a mapping between offer ids affected by active experiments
     *
     * @param ids Ids of offers in the current user's package
     * @return map of original offer id to the experiment's offer id
     */
    private Map<String, String> getOfferIdMapping(Set<String> ids) {
        ExperimentRegistry experimentProvider = getExperimentProvider();

        Map<String, String> offerIdMapping = new HashMap<>();
        // Example: for id "42" the registries are asked for "offer_id_42". If one returns "57",
        // the map gets "42" -> "57". When several registries hold the key, their iteration order
        // decides the winner.
        for (String id : ids) {
            String offerKey = OFFER_ID_PREFIX + id;

            // The first registry that has a value for the key wins
            String newId = id;
            for (ExperimentProvider registry : experimentProvider.experimentsById.values()) {
                String value = registry.getValue(offerKey);
                if (value != null) {
                    newId = value;
                    break;
                }
            }

            // A registry value equal to the id itself adds no entry.
            if (!newId.equals(id)) {
                offerIdMapping.put(id, newId);
            }
        }

        return offerIdMapping;
    }


    /**
     * Obtains a list of related offers to given list of offers
     *
     * @param offerIds List of offers
     * @return an observable to a Json-like Map structure with given offer id as a key, and a list of offer ids related to it as a value
     */
    private Observable<Map<String, List<String>>> getRelatedOffers(VendingManager vendingManager, Set<String> offerIds) {
        List<String> list;
        Observable<Map<String, List<String>>> out;

        // On TV no request is made, and a null map is emitted in place of related offers.
        if (AppManager.isTv()) {
            out = Observable.just(null);
        } else {
            list = new ArrayList<>(offerIds);
            out = vendingManager.coreAPI.getRelatedOffers(StringUtils.toIdString(list))
                    .map(VendingManager::parseRelatedOffers);
        }

        return out;
    }

    /**
     * Obtains the cached purchase details
     *
     * @return an observable to a map with offer id as a key and its cached purchase as a value
     */
    private Observable<Map<String, CachedPurchase>> getCachedPurchase(VendingManager vendingManager) {
        return vendingManager.store.getDelegate().observeOffers();
    }

    /**
     * Adjusts map of raw offers based on related offers list, while considering eligibility
     *
     * @param offers        Offers structured as a map: offer id -> raw offer; adjusted in place
     * @param relatedOffers Offers that are tied by A/B test
     * @param abTestMapping Mapping of original offer ids to the experiments' offer ids
     * @return Adjusted map of offers
     */
    private Map<String, RawOffer> adjustOffers(Map<String, RawOffer> offers, Map<String, List<String>> relatedOffers, Map<String, CachedPurchase> cachedPurchaseMap, Map<String, String> abTestMapping) {
        Log.d(getTag(), "AB Pricing Test: Starting merging offer ids into final list...");
        Log.d(getTag(), "AB Pricing Test: Original offers from aggregator: " + offers);
        // Replace offers affected by an experiment with the experiment's offer
        for (String offerId : abTestMapping.keySet()) {
            CachedPurchase cachedPurchase = cachedPurchaseMap.get(offerId);

            // Check if the offer was purchased
            VendingConstants.PURCHASED_STATUS offerVendingStatus = cachedPurchase == null ? null : VendingConstants.PURCHASED_STATUS.fromStatus(cachedPurchase.purchasedData.status);

            // Replacement happens only when the original offer has no cached purchase, its status
            // does not resolve, or it is EXPIRED. An owned original stays in the list.
            if (offerVendingStatus == null || offerVendingStatus == VendingConstants.PURCHASED_STATUS.EXPIRED) {
                // The original offer is not owned, so the experiment's offer takes its place
                String newOfferId = abTestMapping.get(offerId);
                RawOffer originalOffer = offers.get(offerId);
                // The experiment offer keeps the original's name, price and attributes; only the
                // id changes.
                RawOffer modifiedOffer = new RawOffer(newOfferId, originalOffer.getThumbnailId(), originalOffer.getThumbnailFormats(), originalOffer.getDisplayPosition());
                offers.put(newOfferId, modifiedOffer);
                offers.remove(offerId);

                // Records original id -> experiment id for offers actually replaced.
                offerMapping.put(offerId, newOfferId);
            }
        }

        // Second pass: a purchased offer that is absent from the list but has related ids takes
        // the place of one related offer that is listed.
        for (String purchasedOfferId : cachedPurchaseMap.keySet()) {
            // Adjusting offers purchased as a part of the A/B test.
            List<String> relatedOfferIds = relatedOffers.get(purchasedOfferId);
            if (offers.get(purchasedOfferId) == null && relatedOfferIds != null) {
                // If the purchased id or any of its related ids is an experiment key, this group
                // is left as the first pass made it.
                boolean relatedIdPresented = abTestMapping.containsKey(purchasedOfferId);

                for (String relatedOffer : relatedOfferIds) {
                    if (relatedIdPresented) {
                        break;
                    }
                    if (abTestMapping.containsKey(relatedOffer)) {
                        relatedIdPresented = true;
                        break;
                    }
                }

                // If there are no other ids in converted A/B test group
                if (!relatedIdPresented) {
                    RawOffer offer = null;

                    // The first related id found in offers is the one replaced, so the order of
                    // relatedOfferIds decides.
                    for (String relatedOffer : relatedOfferIds) {
                        if (offers.containsKey(relatedOffer)) {
                            offer = offers.get(relatedOffer);
                            break;
                        }
                    }

                    if (offer == null) {
                        // Nothing is changed for this purchase; the list keeps whatever related
                        // offers it has.
                        Log.e(getTag(), "AB Pricing Test: Winner offer is not found, while one of the alternatives was purchased! Purchased offer id: " + purchasedOfferId);
                    } else {
                        // Replacing in the filtered offers list
                        RawOffer modifiedOffer = new RawOffer(purchasedOfferId, offer.getThumbnailId(), offer.getThumbnailFormats(), offer.getDisplayPosition());
                        offers.put(purchasedOfferId, modifiedOffer);
                        offers.remove(offer.getOfferId());

                        // Recording the purchased offer id into winner id for active test
                        offerMapping.put(offer.getOfferId(), purchasedOfferId);
                    }
                }
            }
        }

        Log.d(getTag(), "AB Pricing Test: AB Test mappings: " + abTestMapping);
        Log.d(getTag(), "AB Pricing Test: Related offers: " + relatedOffers);
        Log.d(getTag(), "AB Pricing Test: Purchase details: " + cachedPurchaseMap);
        Log.d(getTag(), "AB Pricing Test: Final modified list of offers: " + offers);
        Log.d(getTag(), "AB Pricing Test: Merging of offer ids is completed!");
        return offers;
    }

    /**
     * Offers sharing an id collapse to the last one in the list.
     */
    public static Map<String, RawOffer> toOfferMap(List<RawOffer> offers) {
        Map<String, RawOffer> result = new HashMap<>();
        for (RawOffer offer : offers) {
            result.put(offer.getOfferId(), offer);
        }
        return result;
    }

    private ExperimentRegistry getExperimentProvider() {
        return ((RestClientComponent) AppManager.instance.appComponent).experimentManagerProvider.get();
    }
}
