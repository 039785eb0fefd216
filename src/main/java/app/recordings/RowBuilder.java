package app.recordings;

import android.util.SparseArray;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;

import app.animation.StringIds;
import app.browse.paging.BrowseHelper;
import app.content.dictionary.Dictionary;
import app.content.util.ContentUtils;
import app.di.AppComponent;
import app.recording.KeyShortcutPresenter;
import d.a.a.a.b.tiles.TileSection;
import app.tv.presenters.CardConfig;
import app.tv.presenters.CardViewPool;
import app.tv.presenters.ContentCardPresenter;

import java.util.List;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;

/**
 * Creates presenters for rows.
 */
public class RowBuilder {

    /**
     * One card presenter per tile type, created on first use. The key listener from that first
     * call is kept for later rows of the same type.
     */
    public SparseArray<ContentCardPresenter> rowCache = new SparseArray<>();

    /**
     * Builds the row for a section. The poster row type is used when the section's template
     * asks for it or, for a default row, when an item has a poster image.
     *
     * @param module contains tile section module data
     * @param keyShortcutPresenter Tile grid key navigation listener.
     * @return {@link ListRow}, or for poster rows a {@link CardViewPool}.
     */
    public ListRow buildRow(TileSection module, KeyShortcutPresenter keyShortcutPresenter) {
        List contentList = module.data;
        String name = module.tileListName;
        int tileType = BrowseHelper.getTileTypeForTemplate(module.templateId);
        // Type 2 builds a CardViewPool row. A type 0 row switches to type 2 at the first item with
        // a poster image, and a new adapter replaces the old one, so items added before it are
        // dropped.
        boolean featured = tileType == 2;
        ArrayObjectAdapter arrayObjectAdapter = new ArrayObjectAdapter(rowPresenterFor(tileType, keyShortcutPresenter));

        int maxItems = ((AppComponent.RestClientComponent) AppManager.appComponent)
                .getClientConfig().getInt("max_items_in_featured_row");
        for (ContentData item : (List<ContentData>) contentList) {

            if (!featured && tileType == 0
                    && ContentUtils.getImageFor("poster", item) != null) {
                featured = true;
                arrayObjectAdapter = new ArrayObjectAdapter(rowPresenterFor(2, keyShortcutPresenter));
            }

            arrayObjectAdapter.add(item);

            // The loop stops once size() reaches maxItems.
            if (arrayObjectAdapter.size() >= maxItems) {
                break;
            }
        }
        boolean showSeeMore = false;

        // See More is added only for a loaded section whose list is longer than the limit: 25
        // items with a limit of 20 adds it.
        if (contentList.size() > maxItems) {
            showSeeMore = true;
        }

        if (module.loaded && showSeeMore) {
            String seeMoreString =
                    Dictionary.getInstance().getString(StringIds.module_see_more_title);
            ContentData itemData = ContentUtils.createHeader(seeMoreString, "See More");
            arrayObjectAdapter.add(arrayObjectAdapter.size(), itemData);
        }
        HeaderItem labelMetadata = null;
        // The row gets a header label only when the section has more; otherwise it is null.
        if (module.hasMore) {
            labelMetadata = new HeaderItem(0L, name);
        }
        return (featured) ? new CardViewPool(labelMetadata, arrayObjectAdapter) : new ListRow(labelMetadata, arrayObjectAdapter);
    }

    public final ContentCardPresenter rowPresenterFor(int tileType, KeyShortcutPresenter keyShortcutPresenter) {
        if (rowCache.get(tileType) == null) {
            CardConfig config = new CardConfig(tileType);
            config.setRecordButtonPresenter(keyShortcutPresenter);
            ContentCardPresenter rowPresenter = new ContentCardPresenter(config);
            rowCache.put(tileType, rowPresenter);
        }
        return rowCache.get(tileType);
    }
}
