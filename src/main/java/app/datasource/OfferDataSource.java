/*
 * Serves vending offers from VendingManager as ContentData in one batch. While the inherited
 * hasMore is set, fetch takes all offers, keeps those passing the request filters, sorts them and
 * converts each. The running stream clears hasMore, so fetches after that return an empty stream.
 * Purchase type and third-party catalog filters apply only when their request lists have items.
 * sortOrder picks created time (1) or display position.
 */
package app.datasource;

import rx.functions.Func1;
import rx.Observable;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.vending.VendingManager;

import app.content.AppUtils;
import app.content.DisplayPositionComparator;
import app.content.util.ContentUtils;
import app.track.model.StringUtils;
import app.vending.Offer;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import rx.internal.operators.EmptyObservableHolder;
import rx.internal.util.ScalarSynchronousObservable;

public class OfferDataSource extends ContentDataSource<OfferRequest> {

    public VendingManager vendingManager;

    public OfferDataSource() {
        super(Type.OFFER, OfferRequest.class);
        vendingManager = VendingManager.getInstance();
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public Observable<ContentData> fetch(final OfferRequest request) {
        Comparator<Offer> comparator;
        // hasMore is read here when fetch is called, but it is cleared in the flatMap below only
        // once the returned stream is subscribed.
        if (hasMore) {
            // Each flag records whether its list has items; an empty list switches that filter off
            // instead of rejecting every offer.
            final boolean hasPTs = StringUtils.hasItems(request.purchaseTypes);
            final boolean hasPNs = StringUtils.hasItems(request.providerNames);
            final boolean hasTPCNs = StringUtils.hasItems(request.thirdPartyCatalogs);
            final List<String> purchaseTypes = request.purchaseTypes;
            final List<String> providerNames = request.providerNames;
            final List<String> thirdPartyCatalogs = request.thirdPartyCatalogs;
            final Comparator<Offer> createdTimeComparator = AppUtils.createdTimeComparator();
            final Comparator<Offer> positionComparator = new DisplayPositionComparator();
            comparator = new Comparator<Offer>() {
                @Override
                public int compare(Offer offer, Offer offer2) {
                    // sortOrder is read on every comparison: 1 sorts by created time, and any
                    // other value, such as 0 or 2, sorts by display position.
                    if (request.sortOrder == 1) {
                        return createdTimeComparator.compare(offer, offer2);
                    } else {
                        return positionComparator.compare(offer, offer2);
                    }
                }
            };

            // getAllOffers runs now, while fetch executes, and its whole collection is wrapped as
            // a single-item stream.
            return ScalarSynchronousObservable.<Collection<Offer>>create(vendingManager.getAllOffers())
                    .flatMap(new Func1<Collection<Offer>, Observable<Offer>>() {
                        @Override
                        public Observable<Offer> call(Collection<Offer> offerCollection) {
                            hasMore = false;
                            return Observable.from(offerCollection);
                        }
                    })
                    .filter(new Func1<Offer, Boolean>() {
                        @Override
                        public Boolean call(Offer offer) {
                            // A restricted offer stays only if it is purchased or pending, so a
                            // restricted offer that is neither is dropped even when every list
                            // filter would accept it.
                            if (offer.offerDetails.isRestricted()) {
                                if (!offer.isPurchased() && !offer.isPending()) {
                                    return false;
                                }
                            }
                            if (hasTPCNs) {
                                if (!thirdPartyCatalogs.contains(offer.offerDetails.offerData.thirdparty_catalog_name)) {
                                    return false;
                                }
                            }
                            if (hasPTs) {
                                if (!purchaseTypes.contains(offer.offerDetails.offerData.purchase_type)) {
                                    return false;
                                }
                            }
                            if (hasPNs) {
                                return providerNames.contains(offer.getPurchaseState().name());
                            }
                            return true;
                        }
                    })
                    .toSortedList((lhs, rhs) -> comparator.compare(lhs, rhs))
                    .flatMap(new Func1<List<Offer>, Observable<Offer>>() {
                        @Override
                        public Observable<Offer> call(List<Offer> offers) {
                            // toSortedList gathers every filtered offer before sorting, so nothing
                            // is emitted until the whole collection is read, and then the sorted
                            // list is replayed one offer at a time.
                            return Observable.from(offers);
                        }
                    })
                    .map(ContentUtils::offerToContentData);
        } else {
            return Observable.empty();
        }
    }
}
