package com.symerex.client.rest.data;

import java.util.List;

/**
 * A search facet (for example the seasons of a series or the networks of the hits): its name,
 * the number of hits it covers and one entry per facet value.
 */
public class Navigator {
    public String name;
    public int count;
    public List<NavigatorEntry> entries;
}
