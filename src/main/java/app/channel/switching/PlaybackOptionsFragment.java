/*
 * Lists the playback options for one piece of content in a leanback list fragment. The data model
 * is the start-over option when one was set before creation, otherwise a RecordingPlaybackLoader
 * for the content, and createContentSource loads from whichever model was built. Both row classes
 * the list can hold are drawn by a PlaybackOptionsRowPresenter that is told whether start-over
 * exists, and only ContentPresenterRow rows get the focusable header.
 */
package app.channel.switching;

import app.content2.AbstractContentList;
import app.content2.RecordingPlaybackLoader;
import app.animation.LayoutIds;
import app.ui.details.ContentListFragment;
import app.ui.details.FocusablePresenter;
import app.tv.presenters.ContentPresenterRow;
import app.tv.presenters.ContentRow;

import rx.Observable;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel;

import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.RowPresenter;

public class PlaybackOptionsFragment extends ContentListFragment {

  /**
   * Set by the overlay before the fragment is shown; null means there is no start-over option,
   * which selects the recording loader.
   */
  public StartOverPlaybackOptionModel startOverOption;

  @Override public AbstractContentList createDataModel() {
    return hasStartOverOption() ? startOverOption : new RecordingPlaybackLoader(content);
  }

  @Override public PresenterSelector createPresenterSelector() {
    ClassPresenterSelector presenter = new ClassPresenterSelector();
    RowPresenter rowPresenter =
        new PlaybackOptionsRowPresenter(dataSource, this.presenter, hasStartOverOption());
    rowPresenter.setHeaderPresenter(new FocusablePresenter(this,
        LayoutIds.tv_assets_options_header_layout, false));
    presenter.addClassPresenter(ContentPresenterRow.class, rowPresenter);
    presenter.addClassPresenter(ContentRow.class, new PlaybackOptionsRowPresenter(dataSource,
        this.presenter, hasStartOverOption()));

    return presenter;
  }

  @Override public Observable<ContentData> createContentSource() {
    return dataModel.loadContent();
  }

  public final boolean hasStartOverOption() {
    return startOverOption != null;
  }
}
