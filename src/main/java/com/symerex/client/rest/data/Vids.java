package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the VIDs endpoint: the VIDs of a product group.
 */
public class Vids {

    public List<Vid> vid_list = new ArrayList<>();
}
