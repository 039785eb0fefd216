package com.symerex.client.rest.data.sharedref;

import java.util.List;

/**
 * A shared ref as a search hit: the assets are only hinted (ref and air window), not resolved.
 */
public class SharedRefSearchHit extends SharedRefBaseObject {
    public List<HintedAssetRef> assets;
}
