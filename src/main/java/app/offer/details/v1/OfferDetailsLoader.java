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
      Completable offerLoad = (requestModel.request = new OfferRequest(offerItem)).load()
              .a(AndroidSchedulers.mainThread())
              .b(new OfferDetailsStartAction(requestModel))
              .a(new OfferDetailsErrorHandler(requestModel))
              .b(Schedulers.io())
              .a(Schedulers.io());
      BaseOfferDetailsModel currentModel = this.model;
      OfferItem currentOffer = currentModel.offer;
      AggregatorTileListResponse.Tiles tiles = currentOffer.tiles;
      OfferDetailsModel detailsModel = (OfferDetailsModel) currentModel;
      List sku = currentOffer.response.offer.sku;
      String offerId = currentOffer.getOfferId();
      Observable tileSections = new ScalarSynchronousObservable<>(tiles).h(OfferDetailsModel::fromTiles)
              .h(items -> OfferDetailsModel.toSections(offerId, (List) items))
              .j(error -> OfferDetailsModel.fallbackSections(offerId, error));
      // with SKUs present, sections for every content type are loaded next to the tile sections
      Observable sections = (StringUtils.hasItems((Collection) sku)
              ? Observable.a(tileSections,
                      detailsModel.loadSkuContent(offerId, sku, ContentDataSource.Type.SERIES),
                      detailsModel.loadSkuContent(offerId, sku, ContentDataSource.Type.MOVIE),
                      detailsModel.loadSkuContent(offerId, sku, ContentDataSource.Type.CHANNEL),
                      detailsModel.loadSkuContent(offerId, sku, ContentDataSource.Type.CLIP))
              : tileSections)
              .a((first, second) -> detailsModel.combine(first, second))
              .a(AndroidSchedulers.mainThread())
              .b((Action1<List>) list -> detailsModel.showSections(list))
              .a((Action1<Throwable>) error -> detailsModel.showError(error));
      return offerLoad.a(Completable.b(sections));
   }
}
