/*
 * Shows the inline content card in the guide and routes the card's button actions back into this
 * object. The constructor builds three info-card presenters that share one shortcut presenter and
 * one action listener, and registers them in a selector keyed by class. bindModule picks a
 * presenter from the item's runtime class, then creates and binds a view holder inside the host
 * view, and keeps the holder, the item and the view. unbindModule relies on those fields to undo
 * that binding, so it has to follow the matching bindModule.
 */
package app.epg.loader;

import static com.symerex.client.connect.core.log.event.EventConstants.LogLevel.WARN;

import com.symerex.client.connect.core.datasources.ContentData;

import app.animation.UiFlowNavigator;
import app.animation.ContentSource;
import app.analytics.RemoteLogHub;
import app.tv.cards.ContentActionListener;
import app.tv.cards.EpisodeInfoPresenter;
import app.tv.cards.MovieInfoPresenter;
import app.tv.cards.SeriesInfoPresenter;
import app.tv.mainmenu.UiFragmentInterface;
import app.content2.MovieDetailLoader;
import app.content2.MovieLoader;
import app.content2.DalnoVikLoader;
import app.recording.KeyShortcutPresenter;
import d.a.a.a.a.tvhome.playback.PlaybackFlow;
import app.ui.inline.ContentItem;
import app.ui.inline.InlineHost;
import app.ui.inline.InlineView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.RowPresenter;

/**
 * Provides content modules for displaying inline item in IPG. Also serves as the Listener and handles
 * add/remove/playback events.
 */
public class InlineModulePresenter implements InlineHost {

  public final PresenterSelector         handlers;
  public final UiFragmentInterface       context;
  public final ContentSource             listener;
  /**
   * Set by bindModule and read by unbindModule; unbind nulls view and presentation but leaves
   * boundItem in place.
   */
  public InlineView                      view;
  public Presenter.ViewHolder presentation;
  public ContentItem boundItem;

  public InlineModulePresenter(UiFragmentInterface context, ContentSource listener) {
    this.context = context;
    this.listener = listener;
    FragmentActivity activity = ((UiFlowNavigator) context).activity;
    KeyShortcutPresenter shortcutPresenter = new KeyShortcutPresenter(context, listener);
    // Action ids 1, 2 and 3 map to add, remove and reset; any other id is ignored.
    ContentActionListener cardListener = (action, content) -> {
      long id = action.getId();
      if (id == 1L) {
        onItemAdded(content);
      } else if (id == 2L) {
        onItemRemoved(content);
      } else if (id == 3L) {
        onReset();
      }
    };
    EpisodeInfoPresenter episodePresenter =
        new EpisodeInfoPresenter(activity, shortcutPresenter, cardListener, true);
    MovieInfoPresenter moviePresenter =
        new MovieInfoPresenter(activity, shortcutPresenter, cardListener, true);
    SeriesInfoPresenter seriesPresenter =
        new SeriesInfoPresenter(activity, shortcutPresenter, cardListener, true);

    // The selector resolves a presenter from the class of the object it gets, walking up its
    // superclasses, so only items of these classes or their subclasses get a card.
    ClassPresenterSelector handlers = new ClassPresenterSelector();
    handlers.addClassPresenter(MovieLoader.class, episodePresenter);
    handlers.addClassPresenter(MovieDetailLoader.class, moviePresenter);
    handlers.addClassPresenter(DalnoVikLoader.class, seriesPresenter);
    this.handlers = handlers;
  }

  @Override
  public void bindModule(InlineView view, ContentItem item) {
    ContentData content = item.contentData();
    Presenter cardPresenter =
        handlers.getPresenter(item);
    // With no presenter for the item's class, the miss is logged and the previous holder, item and
    // view are kept as they were.
    if (cardPresenter == null) {
      RemoteLogHub.getInstance().log(TAG, WARN, "No Inline Module Presenter created for: " + content);
      return;
    }
    Presenter.ViewHolder vh = cardPresenter.onCreateViewHolder(view.getView());
    cardPresenter.onBindViewHolder(vh, item);
    // Moving focus down from the inline view lands on the root view of the new card.
    view.setFocusDownView(vh.view);
    presentation = vh;
    boundItem = item;
    this.view = view;
  }

  @Override
  public void unbindModule(InlineView view) {
    // Only the view that is currently bound is detached from its presenter, but any view passed in
    // is cleared.
    if (view.equals(this.view)) {
      Object id = boundItem;
      // The presenter is looked up again from the bound item, not from the view.
      Presenter cardPresenter = handlers.getPresenter(id);
      if (cardPresenter != null) {
        cardPresenter.onUnbindViewHolder(presentation);
      }
      presentation = null;
      this.view = null;
    }
    view.clear();
  }

  private static final String TAG = "o";

  @Override
  public void onItemAdded(ContentData content) {
    // The on-air flag of the content is passed along with the fragment context and content source
    // to the playback and login check.
    PlaybackFlow
        .checkPlaybackAndLogin(content, context, listener, content.isOnAir());
  }

  @Override
  public void onItemRemoved(ContentData content) {
  }

  @Override
  public void onReset() {
  }
}
