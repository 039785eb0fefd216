/*
 * Builds the clip list screen from BaseContentFragment hooks: a clip data source with its page
 * size trimmed to whole grid rows, a ClipAdapter over the shared contentItems, and a SearchRequest
 * whose cache setting depends on whether the fragment is visible.
 */
package com.symerex.client.connect.mobile.clips;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.mobile.BaseContentFragment;
import com.symerex.client.rest.MobiRestConnector;
import com.quadro.tv.platform.R;

import app.landing.ContentAdapter;
import com.symerex.client.connect.mobile.clips.ClipAdapter;
import app.content.util.ContentUtils;

/**
 * Displays a list of Clips
 */
public class ClipsFragment extends BaseContentFragment {

    @Override
    public void loadContent() {
        onPageUnselected();
    }

    @Override
    public ContentDataSource<?> createDataSource() {
        ContentDataSource dataSource = ContentUtils.createDataSource(ContentDataSource.Type.CLIP);
        // The page size is cut to the largest multiple of the column count not above 100, so full
        // pages fill whole grid rows; with 3 columns, 100 % 3 = 1 and each page asks for 99 items.
        final int mod = 100 % getResources().getInteger(AppManager.isMobile()
                ? R.integer.fragment_home_column_count : R.integer.landscape_grid_column_count);
        dataSource.setPageSize(100 - mod);

        return dataSource;
    }

    @Override
    public ContentAdapter createAdapter() {
        return new ClipAdapter(getActivity(), contentItems);
    }

    @Override
    public Object getQueryParam() {
        SearchRequest request = (SearchRequest) dataSource.getRequestData();

        // While isVisible is set the request asks for "no-cache"; otherwise it uses the connector
        // default, and a null default leaves the request's existing cacheTime as it was.
        String cacheTime = isVisible ? "no-cache" : MobiRestConnector.CACHE_TIME_DEFAULT;
        if (cacheTime != null) {
            request.cacheTime = cacheTime;
        }
        return request;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.clips_fragment;
    }

    @Override
    public String getFilterKey() {
        return "ClipsFragment";
    }

    @Override
    public String getTitle() {
        return "Home/Clips";
    }
}
