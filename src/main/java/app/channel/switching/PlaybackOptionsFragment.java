package app.channel.switching;

import app.content2.AbstractContentList;
import app.content2.RecordingPlaybackLoader;
import app.animation.LayoutIds;
import app.ui.details.ContentListFragment;
import app.ui.details.FocusablePresenter;
import app.tv.presenters.ContentPresenterRow;
import app.tv.presenters.ContentRow;

import c0.p;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel;

import r.m.s.i;
import r.m.s.p0;
import r.m.s.u0;

/**
 * Options list for a piece of content; whether a start-over option is set decides both the data
 * model and how the rows are presented.
 */
public class PlaybackOptionsFragment extends ContentListFragment {

  public StartOverPlaybackOptionModel startOverOption;

  /**
   * A start-over option supplies the list itself; without one, rows come from a recording playback
   * loader for the current content.
   */
  @Override public AbstractContentList createDataModel() {
    return hasStartOverOption() ? startOverOption : new RecordingPlaybackLoader(content);
  }

  @Override public p0 createPresenterSelector() {
    i presenter = new i();
    u0 rowPresenter =
        new PlaybackOptionsRowPresenter(dataSource, this.presenter, hasStartOverOption());
    // Only the presenter for ContentPresenterRow items gets the focusable header; ContentRow items
    // use a second presenter without one.
    rowPresenter.b_3 = new FocusablePresenter(this,
        LayoutIds.tv_assets_options_header_layout, false);
    presenter.a(ContentPresenterRow.class, rowPresenter);
    presenter.a(ContentRow.class, new PlaybackOptionsRowPresenter(dataSource,
        this.presenter, hasStartOverOption()));

    return presenter;
  }

  @Override public p<ContentData> createContentSource() {
    return dataModel.loadContent();
  }

  public final boolean hasStartOverOption() {
    return startOverOption != null;
  }
}
