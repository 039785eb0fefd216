package app.recording;

import android.os.Bundle;

import c0.p;

import com.symerex.client.connect.core.datasources.ContentData;

import app.content2.AbstractContentList;
import app.content2.SharedAssetLoader;
import app.animation.LayoutIds;
import app.ui.details.ContentListFragment;
import app.ui.details.FocusablePresenter;
import app.tv.presenters.ContentPresenterRow;
import app.tv.presenters.ContentRow;

import r.m.s.i;
import r.m.s.p0;
import r.m.s.u0;

/**
 * Browse list of record options for one piece of content. Both row presenters share presenter2.
 */
public class RecordAssetOptionsBrowseFragment extends ContentListFragment {

    public RecordingPresenterAdapter presenter2;

    @Override
    public AbstractContentList createDataModel() {
        return new SharedAssetLoader(content);
    }

    @Override
    public p0 createPresenterSelector() {
        i rowsAdapter = new i();
        // Two separate presenter instances are made so the header presenter set on this one stays
        // with ContentPresenterRow rows only.
        u0 contentOptionsPresenter =  new RecordAssetOptionsPresenter(dataSource, presenter2);
        FocusablePresenter headerPresenter = new FocusablePresenter(this, LayoutIds.tv_assets_options_header_layout, false);
        contentOptionsPresenter.b_3 = headerPresenter;
        rowsAdapter.a(ContentPresenterRow.class, contentOptionsPresenter);
        // Rows of type ContentRow get their own instance, which has no header presenter.
        rowsAdapter.a(ContentRow.class, new RecordAssetOptionsPresenter(dataSource, presenter2));
        return rowsAdapter;
    }

    @Override
    public p<ContentData> createContentSource() {
        return dataModel.load();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // presenter2 wraps the inherited dataSource and presenter, so those must already be set
        // when this fragment is created.
        presenter2 = new RecordingPresenterAdapter(getContext(), dataSource, presenter);
        presenter2.presenter3 = 6;
    }
}
