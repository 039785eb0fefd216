package com.symerex.client.rest.data.sharedref;

import java.util.List;

/**
 * A shared ref with its member assets (getSharedRefDetails).
 */
public class SharedRef extends SharedRefBaseObject {
    public List<SharedRefMemberAsset> assets;
}
