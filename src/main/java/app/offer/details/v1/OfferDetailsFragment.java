/*
 * Turns loaded content sections into grid rows. Each promoted aggregator item becomes its own
 * cell, capped at 9 on tablets and 6 on phones, and all other sections are merged into a single
 * offer summary row. setupLayout picks the span of each position by asking the adapter's presenter
 * selector which presenter handles it, and then adds the spacing decoration. presenterItems,
 * adapter, layoutManager, progressView and recyclerView are inherited.
 */
package app.offer.details.v1;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;

import app.module.child.ModulePresenter;
import app.module.child.ModuleRecyclerAdapter;
import app.module.child.PresenterItem;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OfferDetailsFragment extends ContentFragment implements PromotedContentModel.ContentView {

    @Override
    public void onContentLoaded(List<ContentSection> contentSections) {
        // One presenter instance is shared by every promoted cell created in this load.
        PromotedItemAdapter promotedItemAdapter = new PromotedItemAdapter();
        List<ContentSection> contentSectionListingList = new ArrayList<>();
        for (ContentSection contentSection : contentSections) {
            if (contentSection.sourceType == ContentDataSource.Type.AGGREGATOR_LIST) {
                // Load at most 9 promoted items on tablets and 6 on phones.
                if(contentSection.items.size() > (AppManager.isTablet() ? 9 : 6)) {
                    // subList is a view of the original list, which the section keeps holding. For
                    // example, 12 items on a tablet leaves items 0 to 8.
                    contentSection.items = contentSection.items.subList(0, (AppManager.isTablet() ? 9 : 6));
                }

                // Manage promoted items as individual items

                for (ContentData item : contentSection.items) {
                    presenterItems.add(new PresenterItem<>(item, promotedItemAdapter));
                }
            } else {
                // Collected so they can be merged into one row below.
                contentSectionListingList.add(contentSection);
            }
        }
        // The cast selects the Collection overload of isNotEmpty. If every section was an
        // aggregator list, no summary row is added.
        if (StringUtils.isNotEmpty((Collection) contentSectionListingList)) {
            // Merge all other listing sections into one item to have one grid.
            OfferSummaryAdapter offerSummaryAdapter = new OfferSummaryAdapter();
            // The whole list of remaining sections becomes the data of one row.
            presenterItems.add(new PresenterItem(contentSectionListingList, offerSummaryAdapter));
        }

        // On success the new items are shown and progressView is hidden. onContentError only hides it.
        adapter.notifyDataSetChanged();
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onContentError(Throwable throwable) {
        // TODO Show error view.
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        // Offer summary and manage items span 3 columns on tablets, everything else 1 column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Called for each position. It looks up the presenter chosen for that item and
                // decides the span from the presenter's type.
                ModuleRecyclerAdapter moduleAdapter = OfferDetailsFragment.this.adapter;
                Object itemData = moduleAdapter.items.get(position);
                ModulePresenter presenter = moduleAdapter.presenterSelector.createPresenter(itemData, position);
                if (presenter instanceof OfferSummaryAdapter|| presenter instanceof ManageOfferAdapter) {
                    // On phones this is 1, the same span every other row gets.
                    return (AppManager.isTablet() ? 3 : 1);
                }

                return 1;
            }
        });

        recyclerView.addItemDecoration(new GridSpacingDecoration(this));
    }
}
