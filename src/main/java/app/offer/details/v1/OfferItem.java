package app.offer.details.v1;

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;
import com.symerex.client.connect.core.aggregator.rest.ExtendedMetadata;

import app.vending.Offer;

import java.util.List;

public class OfferItem extends Offer {

    public AggregatorTileListResponse.Tiles tiles;
    public String appId = "";
    public String openUrl = "";
    public String installUrl = "";

    public OfferItem(Offer offerItem, AggregatorTileListResponse.Tiles tiles) {
        super(offerItem.offerDetails, offerItem.purchaseDetails);
        String fieldValue;
        List<ExtendedMetadata> extended_metadata_attributes;
        this.tiles = tiles;
        if (tiles != null) {
            extended_metadata_attributes = tiles.extended_metadata_attributes;
        } else {
            extended_metadata_attributes = null;
        }
        if (extended_metadata_attributes != null) {
            for (ExtendedMetadata metadata : extended_metadata_attributes) {
                fieldValue = metadata.field_name;
                char c = '\uffff';
                switch (fieldValue.hashCode()) {
                    case -37342263:
                        if (fieldValue.equals("android_app_id")) {
                            c = '\u0000';
                        }
                        break;
                    case 1096986058:
                        if (fieldValue.equals("android_open_url")) {
                            c = '\u0001';
                        }
                        break;
                    case 2039233275:
                        if (fieldValue.equals("android_install_url")) {
                            c = '\u0002';
                        }
                        break;
                }

                switch (c) {
                    case '\u0000':
                        appId = metadata.field_value;
                        break;
                    case '\u0001':
                        openUrl = metadata.field_value;
                        break;
                    case '\u0002':
                        installUrl = metadata.field_value;
                        break;
                }
            }
        }
    }

    public String getAppId() {
        return appId;
    }
}
