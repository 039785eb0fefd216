package com.symerex.client.connect.core.aggregator.rest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answer of the tile-list calls: one page of tiles, and the id of the first tile of the next
 * page (empty or null on the last page).
 */
public class AggregatorTileListResponse {

    public List<Tiles> tiles = new ArrayList<>();

    public String next_tile_id;

    /**
     * One tile of a tile list, also the answer of the single tile calls. Its items are the
     * contents shown in the tile; the extended metadata holds its tile id, template and
     * template elements.
     */
    public static class Tiles {
        public String id;
        public String tile_name;
        public String tile_query;
        public List<Tile> tile_items = new ArrayList<>();
        public List<ExtendedMetadata> extended_metadata_attributes = Collections.emptyList();
    }
}
