package com.symerex.client.connect.mobile.epg;

import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.mobile.BaseContentFragment;
import com.quadro.tv.platform.R;

import app.content.util.ContentUtils;
import app.landing.ContentAdapter;

/**
 * The grid mode of the Live tab: the programs airing now, one cell per channel, in channel number
 * order. LiveContainerFragment shows it when the EPG mode preference is off.
 */
public class LiveFragment extends BaseContentFragment {

    @Override
    public ContentDataSource<?> createDataSource() {
        return ContentUtils.createDataSource(ContentDataSource.Type.LIVE);
    }

    /**
     * The live source builds its own request: the current hour from the floored server time.
     */
    @Override
    public Object getQueryParam() {
        return dataSource.getRequestData();
    }

    @Override
    public ContentAdapter createAdapter() {
        return new ContentAdapter(getActivity(), R.layout.music_cell, contentItems);
    }

    @Override
    public void onPageSelected() {
        loadContent();
    }

    @Override
    public String getFilterKey() {
        return LiveFragment.class.getSimpleName();
    }

    @Override
    public String getTitle() {
        return "Home/Live";
    }
}
