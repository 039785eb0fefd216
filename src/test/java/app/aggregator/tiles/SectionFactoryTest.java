/*
 * Checks how SectionFactory turns an aggregator tile into a layout name and a TileSection, using
 * tiles built from a query and name/value metadata pairs. The tests pin down three things: the
 * layout picked from the template field, the ids and flags copied into a section, and the source
 * query chosen for a blank query.
 */
package app.aggregator.tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;
import com.symerex.client.connect.core.aggregator.rest.ExtendedMetadata;
import com.symerex.client.connect.core.datasources.ContentData;

import d.a.a.a.b.tiles.TileSection;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

public class SectionFactoryTest {

    /**
     * Builds a tile with a fixed raw id and name. The varargs are read as field name, value pairs,
     * so their count must be even or metadata[i + 1] runs past the end.
     */
    private static AggregatorTileListResponse.Tiles tile(String query, String... metadata) {
        AggregatorTileListResponse.Tiles tile = new AggregatorTileListResponse.Tiles();
        tile.id = "raw-id";
        tile.tile_name = "Top";
        tile.tile_query = query;
        tile.extended_metadata_attributes = new ArrayList<>();
        for (int i = 0; i < metadata.length; i += 2) {
            ExtendedMetadata md = new ExtendedMetadata();
            md.field_name = metadata[i];
            md.field_value = metadata[i + 1];
            tile.extended_metadata_attributes.add(md);
        }
        return tile;
    }

    @Test
    public void layoutComesFromFirstKnownTemplateElseDefault() {
        SectionFactory factory = new SectionFactory();
        // The template value is a comma list with spaces: "odd" is skipped and poster_grid, the
        // first known entry, wins over full_bleed, with the key written as Template here.
        assertEquals("poster_grid", factory.resolveLayout(tile("q", "Template", "odd, poster_grid, full_bleed")));
        // With no known entry, or no metadata at all, the layout falls back to landscape_brief.
        assertEquals("landscape_brief", factory.resolveLayout(tile("q", "template", "odd")));
        assertEquals("landscape_brief", factory.resolveLayout(tile("q")));
    }

    @Test
    public void sectionTakesTileIdTemplateElementsAndRotation() {
        SectionFactory factory = new SectionFactory();
        TileSection sec = factory.createSection(Collections.<ContentData>emptyList(), tile("search:x",
                "tile_id", "meta-id", "template", "poster_brief",
                "template_elements", "title, call_to_action", "auto_rotate", "TRUE"));
        // sectionId comes from the tile_id metadata, while id keeps the tile's own id.
        assertEquals("meta-id", sec.sectionId);
        assertEquals("raw-id", sec.id);
        assertEquals("poster_brief", sec.templateId);
        // All three flags are expected true for this poster_brief tile that lists both elements
        // and sets auto_rotate to TRUE.
        assertTrue(sec.hasMore);
        assertTrue(sec.loaded);
        assertTrue(sec.selected);

        // a full-bleed layout shows neither title nor call to action
        TileSection bleed = factory.createSection(Collections.<ContentData>emptyList(), tile("search:x",
                "template", "full_bleed", "template_elements", "title,call_to_action"));
        // The same elements, written without spaces, on a full_bleed tile without auto_rotate
        // leave all three flags false.
        assertFalse(bleed.hasMore);
        assertFalse(bleed.loaded);
        assertFalse(bleed.selected);
    }

    @Test
    public void blankQueryMapsOnlyCuratedNetworkTile() {
        SectionFactory factory = new SectionFactory();
        // A query of one space counts as blank, and only the curated network tile id maps it to
        // app:networks. A null query with no tile_id gives an empty sourceQuery.
        assertEquals("app:networks", factory.createSection(Collections.<ContentData>emptyList(),
                tile(" ", "tile_id", "Feature-Network-Curated-List")).sourceQuery);
        assertEquals("", factory.createSection(Collections.<ContentData>emptyList(), tile(null)).sourceQuery);
    }
}
