/*
 * Loads the offer list. It asks an OFFER data source for offers whose provider names are the names
 * of two purchase states, the MRC-available and trial-available constants, limited to the
 * "external_app" purchase type and using sort order 2. All emitted items are gathered into a
 * single list.
 */
package app.tiles;

import rx.Single;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.vending.constants.VendingConstants;

import app.aggregator.tiles.Loadable;
import app.content.util.ContentUtils;
import app.datasource.OfferRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OfferListSource implements Loadable<List<ContentData>> {

    @Override
    public Single<List<ContentData>> load() {

        ContentDataSource<?> source = ContentUtils.createDataSource(ContentDataSource.Type.OFFER);
        List<String> packages = new ArrayList<>();
        packages.add(VendingConstants.PURCHASE_STATE.MRC_AVAILABLE.name());
        packages.add(VendingConstants.PURCHASE_STATE.TRIAL_AVAILABLE.name());

        OfferRequest request = new OfferRequest();
        // The enum constants' name() strings are what gets sent, not their ordinals.
        request.providerNames.addAll(packages);
        List<String> types = Collections.singletonList("external_app");
        request.purchaseTypes.addAll(types);
        request.sortOrder = 2;
        // toList waits for completion and always emits exactly one list, empty if nothing came
        // back, so toSingle gets its single value.
        return source.request(request)
                .toList()
                .toSingle();
    }
}
