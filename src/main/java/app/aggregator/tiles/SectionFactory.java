/*
 * Builds a TileSection from one aggregator tile by reading named entries in the tile's extended
 * metadata through findExtendedMetadata. createSection takes its tile ID, title and call-to-action
 * flags and auto-rotate setting from those entries, gets its layout from resolveLayout and fills
 * in a default query when the tile has none.
 */
package app.aggregator.tiles;

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;
import com.symerex.client.connect.core.aggregator.rest.ExtendedMetadata;
import com.symerex.client.connect.core.datasources.ContentData;

import app.content.model.LayoutTypes;
import d.a.a.a.b.tiles.TileSection;
import app.track.model.StringUtils;

import java.util.Collections;
import java.util.List;

/**
 * Creates {@link TileSection} objects from aggregator tile responses. The extended metadata of a
 * tile carries its tile ID, the possible layouts and template elements (such as title).
 */
public class SectionFactory
{
    public TileSection createSection(List<ContentData> tileContents,
                                     AggregatorTileListResponse.Tiles tile) {
        if (tile == null) {
            return null;
        }

        String tileId = tile.id;
        ExtendedMetadata typeSet;

        // When a tile_id entry exists, its value replaces tile.id as the section's tile ID. sec.id
        // below still receives tile.id, so the two can differ.
        typeSet = findExtendedMetadata("tile_id", tile);
        if (typeSet != null) {
            tileId = typeSet.field_value;
        }

        String layout = resolveLayout(tile);

        boolean hasTitle = false;
        boolean hasCta   = false;
        // Each flag turns on only for an exact, case-sensitive title or call_to_action token in
        // the split template_elements value.
        typeSet = findExtendedMetadata("template_elements", tile);
        if (typeSet != null) {
            for (String v : StringUtils.split(typeSet.field_value)) {
                if (v.equals("title")) {
                    hasTitle = true;
                }

                if (v.equals("call_to_action")) {
                    hasCta = true;
                }
            }
        }

        // A full_bleed layout clears both flags, even when template_elements listed them.
        if ("full_bleed".equals(resolveLayout(tile))) {      // layouts that do not display title
            hasTitle = false;
            hasCta = false;
        }

        typeSet = findExtendedMetadata("auto_rotate", tile);
        // Boolean.valueOf yields true only for the text true in any letter case, so any other
        // value or a missing entry leaves auto-rotate off.
        boolean isAutoRotate = typeSet != null
                ? Boolean.valueOf(typeSet.field_value)
                : false;

        String tileQuery = tile.tile_query;

        // A blank query on the tile whose ID is feature-network-curated-list (in any case) becomes
        // app:networks, which SectionSourceFactory.createUrlSource maps to its networks section.
        // Any other blank query becomes the empty string.
        if (StringUtils.isBlank(tileQuery)) {
            if ("feature-network-curated-list".equalsIgnoreCase(tileId)) {
                tileQuery = "app:networks";
            } else {
                tileQuery = "";
            }
        }

        TileSection sec = new TileSection(tile.tile_name, tileId, tileQuery, tileContents, layout);
        sec.id = tile.id;

        // The title flag goes into hasMore, the call-to-action flag into loaded and auto-rotate
        // into selected.
        sec.hasMore = hasTitle;
        sec.loaded = hasCta;
        sec.selected = isAutoRotate;

        return sec;
    }

    /**
     * The key is matched against field_name ignoring case. The first match in list order is
     * returned, or null when no entry matches.
     */
    public final ExtendedMetadata findExtendedMetadata(String key, AggregatorTileListResponse.Tiles tile) {
        for (ExtendedMetadata md : tile.extended_metadata_attributes) {
            if (key.equalsIgnoreCase(md.field_name)) {
                return md;
            }
        }

        return null;
    }

    /**
     * Applies {@link ExtendedMetadata#field_value} to check whether the response (as is) contains
     * supported layout such as {@link LayoutTypes}.
     */
    public String resolveLayout(AggregatorTileListResponse.Tiles tile) {
        // Returns the first template token that is in LayoutTypes.knownLayouts, in metadata order:
        // for tokens [a, b] where only b is known, the result is b. With no entry, no tokens or no
        // known token, the result is landscape_brief.
        List<String> filterSet = Collections.emptyList();

        ExtendedMetadata typeSet = findExtendedMetadata("template", tile);

        if (typeSet != null) {
            filterSet = StringUtils.split(typeSet.field_value);
        }

        if (StringUtils.isNotEmpty(filterSet)) {
            for (String s : filterSet) {
                if (LayoutTypes.knownLayouts.contains(s)) {
                    return s;
                }
            }
        }

        return "landscape_brief";
    }

    public boolean hasAppItems(AggregatorTileListResponse.Tiles tileResponse) {
        return tileResponse.tile_query.startsWith("app:") &&
                StringUtils.isNotEmpty(tileResponse.tile_items);
    }
}
