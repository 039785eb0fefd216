package app.player.live;

import c0.e0.n;

/**
 * Keeps skus that start with LIVESERVICE. The match is case-sensitive, and a null sku throws.
 */
public final class LiveServicePrefixFilter implements n<String, Boolean> {

    @Override public Boolean call(String sku) {
        return sku.startsWith("LIVESERVICE");
    }

}
