/*
 * Sets up a music grid. The data source is the MUSIC type from ContentUtils, with a page size of
 * 100 rounded down to a multiple of the column count. The column count depends on whether the app
 * runs on mobile. The query parameter is the data source's SearchRequest, with its cache time set
 * from the fragment's visibility.
 */
package com.symerex.client.connect.mobile.music;

import android.content.res.Resources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.mobile.BaseContentFragment;
import com.symerex.client.rest.MobiRestConnector;
import com.quadro.tv.platform.R;

import app.content.util.ContentUtils;

import app.landing.ContentAdapter;
import app.tv.client.platform.ui.music.MusicCellAdapter;

/**
 * Displays list of Musics
 */
public class MusicFragment extends BaseContentFragment {

    @Override
    public ContentDataSource<?> createDataSource() {
        ContentDataSource<?> ds = ContentUtils.createDataSource(ContentDataSource.Type.MUSIC);
        int pageSize = 100;
        boolean isMobile = AppManager.isMobile();
        Resources res = getResources();
        // Mobile uses fragment_home_column_count, while other devices use
        // landscape_grid_column_count.
        int columnsCount = isMobile ? res.getInteger(R.integer.fragment_home_column_count) : res.getInteger(R.integer.landscape_grid_column_count);
        // E.g. 3 columns gives 100 - 1 = 99, so every page ends on a full row.
        pageSize -= (pageSize%columnsCount);
        ds.setPageSize(pageSize);
        return ds;
    }

    @Override
    public Object getQueryParam() {
        // Assumes the request data is a SearchRequest. Any other type throws ClassCastException,
        // and null fails when cacheTime is assigned.
        SearchRequest query = (SearchRequest) dataSource.getRequestData();
        // "no-cache" while visible, otherwise the default cache time; a null default keeps the
        // query's current value.
        String cacheCtrl = isVisible ? "no-cache" : MobiRestConnector.CACHE_TIME_DEFAULT;
        if (cacheCtrl != null) {
            query.cacheTime = cacheCtrl;
        }
        return query;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.music_fragment;
    }


    @Override
    public void onPageSelected() {
        onPageUnselected();
    }

    @Override
    public ContentAdapter createAdapter() {
        return new MusicCellAdapter(getActivity(), contentItems);
    }

    @Override
    public String getFilterKey() {
        return MusicFragment.class.getSimpleName();
    }

    @Override
    public String getTitle() {
        return "Home/Music";
    }
}
