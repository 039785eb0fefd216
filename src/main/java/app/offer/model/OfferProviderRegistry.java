package app.offer.model;

import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.data.OfferData;
import com.symerex.client.rest.data.OfferDetailsResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.vending.model.DefaultOfferCatalog;
import rx.Observable;

/**
 * The offers loaded from offers.json, keyed by offer id. VendingRefresher asks the service for the
 * offers it lists and puts the answer here.
 */
public class OfferProviderRegistry extends DefaultOfferCatalog implements OfferMarker {

    public static final Logger logger = LoggerFactory.getLogger(OfferProviderRegistry.class);

    public final CoreAPI coreApi;

    /** Same map as offersById. */
    public final Map<String, OfferDetails> offers;

    public OfferProviderRegistry(CoreAPI coreApi) {
        this(coreApi, new ConcurrentHashMap<String, OfferDetails>());
    }

    private OfferProviderRegistry(CoreAPI coreApi, Map<String, OfferDetails> offers) {
        super(offers);
        this.coreApi = coreApi;
        this.offers = offers;
    }

    /**
     * Replaces the known offers with the given ones.
     */
    public synchronized void updateOffers(List<OfferDetails> offerDetails) {
        offers.clear();
        for (OfferDetails details : offerDetails) {
            if (details != null && details.offerData != null && details.offerData.offer_id != null) {
                offers.put(details.offerData.offer_id, details);
            }
        }
        logger.info("OffersDataSource: " + offers.size() + " offers loaded");
    }

    /**
     * Emits each offer of the response; none when it holds no list.
     */
    public static Observable<OfferData> extractOffers(OfferDetailsResponse response) {
        List<OfferData> list = response != null && response.offers != null
                ? response.offers : Collections.<OfferData>emptyList();
        return Observable.from(list);
    }
}
