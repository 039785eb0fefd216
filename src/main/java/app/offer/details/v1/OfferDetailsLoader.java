/*
 * Turns an offer into a `Completable` in two stages: first load the offer request, then load and
 * publish its content sections. It stores a new `OfferRequest` on the model and runs its load on
 * an IO thread. It reports start and failure to the view on the main thread. Only after that load
 * completes are the tile sections, plus any per-type content sections, merged and sorted, then
 * delivered to the model.
 */
package app.offer.details.v1;

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.mobile.shop.BaseOfferDetailsModel;

import app.track.model.StringUtils;

import java.util.Collection;
import java.util.List;

import rx.Completable;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.internal.util.ScalarSynchronousObservable;
import rx.schedulers.Schedulers;

public class OfferDetailsLoader implements Func1<Object, Object> {
   public final BaseOfferDetailsModel model;

   public OfferDetailsLoader(BaseOfferDetailsModel model) {
      this.model = model;
   }

   @Override
   public Object call(Object result) {
      OfferItem offerItem = (OfferItem) result;
      BaseOfferDetailsModel requestModel = this.model;
      // `model.request` is assigned before the load begins, so `OfferDetailsStartAction` can pass
      // it to the view when the load completes.
      Completable offerLoad = (requestModel.request = new OfferRequest(offerItem)).load()
              .observeOn(AndroidSchedulers.mainThread())
              .doOnCompleted(new OfferDetailsStartAction(requestModel))
              .doOnError(new OfferDetailsErrorHandler(requestModel))
              .subscribeOn(Schedulers.io())
              .observeOn(Schedulers.io());
      BaseOfferDetailsModel currentModel = this.model;
      // The tiles, SKU list and offer id are read from `model.offer`, not from the argument. The
      // offer must already be on the model, as `OfferDetailsSuccessAction` does, and `model` must
      // be a `PromotedContentModel`.
      OfferItem currentOffer = currentModel.offer;
      AggregatorTileListResponse.Tiles tiles = currentOffer.tiles;
      PromotedContentModel detailsModel = (PromotedContentModel) currentModel;
      List sku = currentOffer.offerDetails.offerData.sku;
      String offerId = currentOffer.getOfferId();
      // The single tiles value becomes one section. If mapping fails, an empty section for the
      // offer is emitted instead, so tile errors never reach `notifyError`.
      Observable tileSections = ScalarSynchronousObservable.create(tiles).map(PromotedContentModel::getTileItems)
              .map(items -> PromotedContentModel.toContentSection(offerId, (List) items))
              .onErrorReturn(error -> PromotedContentModel.emptySection(offerId, error));
      // with SKUs present, sections for every content type are loaded next to the tile sections
      Observable sections = (StringUtils.hasItems((Collection) sku)
              ? Observable.merge(tileSections,
                      detailsModel.fetchContent(offerId, sku, ContentDataSource.Type.SERIES),
                      detailsModel.fetchContent(offerId, sku, ContentDataSource.Type.MOVIE),
                      detailsModel.fetchContent(offerId, sku, ContentDataSource.Type.CHANNEL),
                      detailsModel.fetchContent(offerId, sku, ContentDataSource.Type.CLIP))
              : tileSections)
              .toSortedList((first, second) -> detailsModel.compareSections((ContentSection) first, (ContentSection) second))
              .observeOn(AndroidSchedulers.mainThread())
              .doOnNext((Action1<List>) list -> detailsModel.notifyContentLoaded(list))
              .doOnError((Action1<Throwable>) error -> detailsModel.notifyError(error));
      // `andThen` subscribes to the sections only after the offer load completes. If the request
      // fails, no content is fetched.
      return offerLoad.andThen(Completable.fromObservable(sections));
   }
}
