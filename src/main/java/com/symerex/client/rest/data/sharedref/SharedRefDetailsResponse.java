package com.symerex.client.rest.data.sharedref;

import java.util.List;

/**
 * Shared ref details answered for one or more shared ref ids, in request order.
 */
public class SharedRefDetailsResponse {
    public List<SharedRef> shared_refs;
}
