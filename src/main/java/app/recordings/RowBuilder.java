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

import r.m.s.d0;
import r.m.s.d_2;
import r.m.s.v_2;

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
     * @return {@link d0}, or for poster rows a {@link CardViewPool}.
     */
    public d0 buildRow(TileSection module, KeyShortcutPresenter keyShortcutPresenter) {
        List contentList = module.data;
        String name = module.tileListName;
        int tileType = BrowseHelper.getTileTypeForTemplate(module.templateId);
        // Type 2 builds a CardViewPool row. A type 0 row switches to type 2 at the first item with
        // a poster image, and a new adapter replaces the old one, so items added before it are
        // dropped.
        boolean featured = tileType == 2;
        d_2 arrayObjectAdapter = new d_2(rowPresenterFor(tileType, keyShortcutPresenter));

        int maxItems = ((AppComponent.RestClientComponent) AppManager.appComponent)
                .getClientConfig().getInt("max_items_in_featured_row");
        for (ContentData item : (List<ContentData>) contentList) {

            if (!featured && tileType == 0
                    && ContentUtils.getImageFor("poster", item) != null) {
                featured = true;
                arrayObjectAdapter = new d_2(rowPresenterFor(2, keyShortcutPresenter));
            }

            arrayObjectAdapter.a(item);

            // The loop stops once a() reaches maxItems.
            if (arrayObjectAdapter.a() >= maxItems) {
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
            ContentData itemData = ContentUtils.createHeaderItem(seeMoreString, "See More");
            arrayObjectAdapter.a(arrayObjectAdapter.c_3.size(), itemData);
        }
        v_2 labelMetadata = null;
        // The row gets a header label only when the section has more; otherwise it is null.
        if (module.hasMore) {
            labelMetadata = new v_2(0L, name);
        }
        return (featured) ? new CardViewPool(labelMetadata, arrayObjectAdapter) : new d0(labelMetadata, arrayObjectAdapter);
    }

    public final ContentCardPresenter rowPresenterFor(int tileType, KeyShortcutPresenter keyShortcutPresenter) {
        if (rowCache.get(tileType) == null) {
            CardConfig config = new CardConfig(tileType);
            config.setKeyShortcutPresenter(keyShortcutPresenter);
            ContentCardPresenter rowPresenter = new ContentCardPresenter(config);
            rowCache.put(tileType, rowPresenter);
        }
        return rowCache.get(tileType);
    }
}
