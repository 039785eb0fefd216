package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the recents endpoint.
 */
public class RecentsResponse {

    public List<RecentsListItem> recentlist_items = new ArrayList<>();
}
