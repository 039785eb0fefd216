/*
 * Keeps only SKU strings that start with the LIVESERVICE prefix, for use as an Rx filter.
 */
package app.player.live;

import rx.functions.Func1;

public final class LiveServicePrefixFilter implements Func1<String, Boolean> {

    @Override public Boolean call(String sku) {
        return sku.startsWith("LIVESERVICE");
    }

}
