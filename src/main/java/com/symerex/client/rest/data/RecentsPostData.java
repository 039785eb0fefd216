package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Body that uploads the recently watched items of a profile.
 */
public class RecentsPostData {

    public List<RecentsListItem> recentlist_items;

    public RecentsPostData() {
        this.recentlist_items = new ArrayList<>();
    }

    public RecentsPostData(List<RecentsListItem> items) {
        this.recentlist_items = items;
    }
}
