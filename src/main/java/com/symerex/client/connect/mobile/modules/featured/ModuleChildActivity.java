/*
 * Builds the data source for the child grid of a featured module. It first asks
 * SectionSourceFactory for a URL-backed source, using the "module_section_id" and
 * "fullSearchQuery" intent extras. Only when that returns null does it fall back to the list left
 * in AggregatorTileRepository.childModuleData, wrapping it in a CuratedAggregatorDataSource that
 * serves every item as one page. The screen name embeds the inherited title.
 */
package com.symerex.client.connect.mobile.modules.featured;

import android.content.Intent;

import rx.Observable;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;

import app.content.model.DataSourceBinding;
import app.search.sources.SectionSourceFactory;
import app.aggregator.tiles2.AggregatorTileRepository;
import app.track.model.CollectionUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Displays the child items of a featured module in a content grid.
 */
public class ModuleChildActivity extends app.module.child.ModuleChildActivity {

    @Override
    public String getScreenName() {
        return String.format("Home/Featured Genre/%s", title);
    }

    @Override
    public DataSourceBinding createDataSource(String sectionId) {
        Intent intent = getIntent();
        String moduleSectionId = intent.getStringExtra("module_section_id");
        String searchKeyword = intent.getStringExtra("fullSearchQuery");

        // A null result here is the only path into the fallback below; a non-null source ignores
        // childModuleData entirely.
        DataSourceBinding ds = new SectionSourceFactory().createUrlSource(moduleSectionId, searchKeyword);
        if (ds == null) {
            // Fall back to the child items handed over by the parent module; they are consumed once
            List<ContentData> items = (List<ContentData>) AggregatorTileRepository.childModuleData;
            // A null or empty shared list leaves ds null, so the caller receives null.
            if (CollectionUtils.isNotEmpty((Collection<?>) items)) {
                // Replacing the shared list with an empty one means a later call finds nothing to
                // fall back to and returns null unless the factory succeeds.
                AggregatorTileRepository.childModuleData = Collections.emptyList();
                ds = new DataSourceBinding(new CuratedAggregatorDataSource(items));
            }
        }
        return ds;
    }

    /**
     * Data source that serves an already loaded list of aggregated items as a single page
     */
    public static class CuratedAggregatorDataSource extends ContentDataSource<ContentData> {
        public List<ContentData> items;

        public CuratedAggregatorDataSource(List<ContentData> items) {
            super(Type.CURATED_AGGREGATOR_LIST, null);
            this.items = items;
        }

        @Override
        public Observable<ContentData> fetch(ContentData nextPageHook) {
            // Emits the stored items in order, then clears hasMore on completion so the list
            // counts as a single, final page whatever nextPageHook is.
            return Observable.from(items).doOnCompleted(() -> {
                hasMore = false;
            });
        }

        @Override
        public boolean isAvailable() {
            return false;
        }
    }
}
