package com.symerex.client.rest.data;

import java.util.List;

/**
 * A network (content provider brand). network is its code, name the display name.
 */
public class NetworkData {
    public String network;
    public String name;
    public List<ImageData> images;
}
