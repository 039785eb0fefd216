package com.symerex.client.connect.mobile.shop;

import android.content.Context;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.vending.VendingManager;

import app.aggregator.tiles2.AggregatorTileSource;
import app.offer.details.v1.OfferDetailsErrorAction;
import app.offer.details.v1.OfferDetailsIdentityFunc;
import app.offer.details.v1.OfferDetailsLoader;
import app.offer.details.v1.OfferDetailsSuccessAction;
import app.offer.details.v1.OfferItem;
import app.offer.details.v1.OfferRequest;
import app.track.model.StringUtils;
import app.vending.Offer;

import retrofit2.HttpException;
import rx.Completable;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

/**
 * Loads one offer for a details screen: the offer with its promoted tiles, then the offer's
 * current details (request), reporting each step to the view.
 */
public class BaseOfferDetailsModel {

    /**
     * Whether the profile has an account with the offer's partner.
     */
    public enum ExternalAccountState {
        NO_ACCOUNT, HAS_ACCOUNT
    }

    public interface Presenter {
        void onOffer(OfferItem offer);

        void onRequest(OfferRequest request);

        void onError(Throwable error);
    }

    public final Presenter view;
    public OfferRequest request;
    public OfferItem offer;

    public BaseOfferDetailsModel(Presenter view) {
        this.view = view;
    }

    /**
     * The known offer with this id together with its promoted tiles. Fails when the vending
     * manager does not know the offer.
     */
    public static Observable<OfferItem> loadOffer(String offerId) {
        AggregatorTileSource tileSource = AppManager.component.getPlaybackSession();
        return Observable.fromCallable(() -> {
            Offer offer = VendingManager.getInstance().getOffer(offerId);
            if (offer == null) {
                throw new IllegalStateException("Unknown offer " + offerId);
            }
            return offer;
        }).flatMap(offer -> tileSource.fetchPromotedItems(offerId)
                .map(tiles -> new OfferItem(offer, tiles)));
    }

    /**
     * Asks the core service for the profile's account with the offer's partner ("partner_name").
     * A 404 answer means there is none.
     */
    public static Observable<ExternalAccountState> loadExternalAccountState(Context context, OfferItem offer, String bearerToken) {
        String partnerName = offer.offerDetails.offerData.getExtendedProperty("partner_name");
        return AppManager.coreManager.getRestConnector().getCoreServices(context)
                .getPartnerAccount(bearerToken, ProfileManager.getInstance().getActiveProfileId(), partnerName)
                .toObservable()
                .map(account -> StringUtils.isNotEmpty(account.partner_account_id)
                        ? ExternalAccountState.HAS_ACCOUNT : ExternalAccountState.NO_ACCOUNT)
                .onErrorResumeNext(error -> error instanceof HttpException && ((HttpException) error).code() == 404
                        ? Observable.just(ExternalAccountState.NO_ACCOUNT)
                        : Observable.<ExternalAccountState>error(error));
    }

    /**
     * Loads the offer and then its details and content. Errors reach the view through the
     * error actions of each step.
     */
    public Subscription load(String offerId) {
        return loadOffer(offerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new OfferDetailsSuccessAction(this))
                .doOnError(new OfferDetailsErrorAction(this))
                .map(new OfferDetailsIdentityFunc(this))
                .map(new OfferDetailsLoader(this))
                .flatMap(load -> ((Completable) load).toObservable())
                .subscribe(Actions.empty(), Actions.empty());
    }
}
