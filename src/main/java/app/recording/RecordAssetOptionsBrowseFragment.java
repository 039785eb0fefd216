/*
 * Lists the recording options for one content item as leanback rows. The content comes from a
 * SharedAssetLoader built around the fragment's content. In onCreate, a RecordingPresenterAdapter
 * is built around the data source and the inherited presenter. Row presenters created in
 * createPresenterSelector get that adapter, so each row click can start a recording through it.
 */
package app.recording;

import android.os.Bundle;

import rx.Observable;

import com.symerex.client.connect.core.datasources.ContentData;

import app.content2.AbstractContentList;
import app.content2.SharedAssetLoader;
import app.animation.LayoutIds;
import app.ui.details.ContentListFragment;
import app.ui.details.FocusablePresenter;
import app.tv.presenters.ContentPresenterRow;
import app.tv.presenters.ContentRow;

import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.RowPresenter;

public class RecordAssetOptionsBrowseFragment extends ContentListFragment {

    /**
     * Built in onCreate and passed by reference to both row presenters, so they share one
     * recording adapter.
     */
    public RecordingPresenterAdapter presenter2;

    @Override
    public AbstractContentList createDataModel() {
        return new SharedAssetLoader(content);
    }

    @Override
    public PresenterSelector createPresenterSelector() {
        // ContentPresenterRow items get a presenter with the options header attached. ContentRow
        // items get a separate presenter instance with no header.
        ClassPresenterSelector rowsAdapter = new ClassPresenterSelector();
        RowPresenter contentOptionsPresenter =  new RecordAssetOptionsPresenter(dataSource, presenter2);
        FocusablePresenter headerPresenter = new FocusablePresenter(this, LayoutIds.tv_assets_options_header_layout, false);
        contentOptionsPresenter.setHeaderPresenter(headerPresenter);
        rowsAdapter.addClassPresenter(ContentPresenterRow.class, contentOptionsPresenter);
        rowsAdapter.addClassPresenter(ContentRow.class, new RecordAssetOptionsPresenter(dataSource, presenter2));
        return rowsAdapter;
    }

    @Override
    public Observable<ContentData> createContentSource() {
        // Delegates to the model made by createDataModel, so loading follows whatever
        // SharedAssetLoader emits for this content.
        return dataModel.loadContent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter2 = new RecordingPresenterAdapter(getContext(), dataSource, presenter);
        presenter2.mRecordingStatus = 6;
    }
}
