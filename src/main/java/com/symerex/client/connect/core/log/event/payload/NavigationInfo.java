/*
 * Records which tile the user picked and where it sat, as string fields written to JSON under
 * their SerializedName keys. update clears everything through resetNavigationInfo and then fills
 * only the four tile fields. CatalogSection, DatalistID, TemplateID and Filters are never set in
 * this class, so they stay empty after update unless a caller assigns them directly. equals and
 * hashCode cover all eight fields.
 */
package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.datasources.ContentData;

import app.analytics.CachedJsonObject;
import app.content.model.ItemMetadata;
import d.a.a.a.b.analytics.Analytics;

import java.util.Objects;

/**
 * Analytics payload of where the user picked content: the tile, its position and the list it
 * came from.
 */
public class NavigationInfo extends CachedJsonObject {

    @SerializedName("referrer_category")
    public String CatalogSection = "";

    @SerializedName("referrer_module_id")
    public String DatalistID = "";

    @SerializedName("template_id")
    public String TemplateID = "";

    @SerializedName("referrer_module_position")
    public String ItemPosition = "";

    @SerializedName("selected_index")
    public String SelectedIndex = "";

    @SerializedName("tile_type")
    public String TileType = "";

    @SerializedName("tile_name")
    public String TileName = "";

    @SerializedName("filters")
    public String Filters = "";

    /** The browse label of the content kind, e.g. "vod movie" or "live channel". */
    public static String getTileType(ContentData data) {
        // Static, so a label can be had without an instance; the result comes from
        // Analytics.getContentTypeLabel.
        return Analytics.getContentTypeLabel(data);
    }

    public void resetNavigationInfo() {
        CatalogSection = "";
        DatalistID = "";
        TemplateID = "";
        ItemPosition = "";
        SelectedIndex = "";
        TileType = "";
        TileName = "";
        Filters = "";
    }

    /** Starts over with the selected tile and its place in the list. */
    public void update(ContentData data, ItemMetadata metadata) {
        // Resetting first keeps values from the previous selection, such as Filters, from carrying
        // over into this one.
        resetNavigationInfo();
        TileType = getTileType(data);
        // data must be non-null; its title is copied as is.
        TileName = data.title;
        // String.valueOf turns the index into text, so an index of 3 is stored as "3".
        SelectedIndex = String.valueOf(metadata.index);
        // The position comes from rank, not index, so SelectedIndex and ItemPosition can differ
        // for the same tile.
        ItemPosition = String.valueOf(metadata.rank);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NavigationInfo that = (NavigationInfo) o;
        return Objects.equals(CatalogSection, that.CatalogSection) && Objects.equals(DatalistID, that.DatalistID)
                && Objects.equals(TemplateID, that.TemplateID) && Objects.equals(ItemPosition, that.ItemPosition)
                && Objects.equals(SelectedIndex, that.SelectedIndex) && Objects.equals(TileType, that.TileType)
                && Objects.equals(TileName, that.TileName) && Objects.equals(Filters, that.Filters);
    }

    @Override
    public int hashCode() {
        return Objects.hash(CatalogSection, DatalistID, TemplateID, ItemPosition, SelectedIndex, TileType, TileName, Filters);
    }
}
