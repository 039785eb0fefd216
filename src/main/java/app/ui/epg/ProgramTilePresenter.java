/*
 * Binds program entries to leanback tiles that show a thumbnail, a channel and time line, series
 * and program titles, and status badges kept current by an rx subscription. onCreateViewHolder
 * builds the tile and ties focus to the metadata container's visibility. onBindViewHolder loads
 * the image, fills the texts through a movie branch or an episode branch, binds badges, attaches
 * an optional key listener and sets the content description. bindBadge stores its subscription on
 * the tile's badge view so that onUnbindViewHolder can cancel it when the tile is recycled.
 */
package app.ui.epg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.presenters.BadgeView;
import com.symerex.client.connect.tv.live.presenters.ProgramTileView;
import com.symerex.client.rest.data.ProgramData;

import app.animation.DimenIds;
import app.animation.StringIds;
import app.animation.ViewIds;
import d.a.a.a.b.epg.ChannelItem;
import app.browse.paging.LoadStateListener;
import app.content.AppUtils;
import app.content.CaptionLinesListener;
import app.content.ImageLoader;
import app.content.TimeFormatter;
import app.content.dictionary.Dictionary;
import app.data.tokens.TemplateRenderer;
import app.recording.KeyShortcutPresenter;
import app.track.model.StringUtils;
import app.ui.badge.BadgeBinder;
import app.util.TextBuilders;
import rx.Subscription;

public class ProgramTilePresenter extends Presenter {
  /**
   * When this equals "categoryFilter", ignoring case, the air time line is prefixed with the
   * channel title.
   */
  public String filterType;

  public class ProgramTileViewHolder extends Presenter.ViewHolder {
    public final ViewGroup metadataContainer;
    public final SimpleDraweeView thumbnail;
    public final TextView seriesTitle;
    public final ProgressBar progressBar;
    public final TextView programTitle;
    public final TextView infoText;
    public final TextView airTime;

    public ProgramTileViewHolder(ViewGroup rootView) {
      super(rootView);

      metadataContainer = (ViewGroup) rootView.findViewById(ViewIds.catchupMetadataContainer);
      thumbnail = (SimpleDraweeView) rootView.findViewById(ViewIds.content_thumbnail);

      seriesTitle = (TextView) rootView.findViewById(ViewIds.seriesTitleText);
      programTitle = (TextView) rootView.findViewById(ViewIds.programTitleText);
      airTime = (TextView) rootView.findViewById(ViewIds.airTimeText);
      infoText = (TextView) rootView.findViewById(ViewIds.image_placeholder_info);
      progressBar = (ProgressBar) rootView.findViewById(ViewIds.playback_status_progressbar);
    }
  }

  public KeyShortcutPresenter listener;
  public BadgeBinder badgeBinder;

  /**
   * Visibility of the metadata container while the tile lacks focus; gaining focus always switches
   * it to VISIBLE. The two-argument constructor replaces it, for example with View.VISIBLE to keep
   * metadata shown at all times.
   */
  public int defaultVisibility = View.GONE;

  public ProgramTilePresenter(String filterType) {
    badgeBinder = new BadgeBinder();
    this.filterType = filterType;
  }

  public ProgramTilePresenter(String filterType, int def) {
    this(filterType);
    this.defaultVisibility = def;
  }

  @Override
  public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
    ProgramTileView tileView = new ProgramTileView(parent.getContext());

    ProgramTileViewHolder vh = new ProgramTileViewHolder(tileView);
    // Sets the unfocused state up front, since the focus listener only runs on a change.
    vh.metadataContainer.setVisibility(defaultVisibility);
    vh.view.setOnFocusChangeListener(
        (v, hasFocus) -> {
          vh.metadataContainer.setVisibility(hasFocus ? View.VISIBLE : defaultVisibility);
        });

    return vh;
  }

  @Override
  public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
    final ProgramTileViewHolder tvh = (ProgramTileViewHolder) viewHolder;
    final ContentData data = (ContentData) item;
    final ProgramTileView tileView = (ProgramTileView) viewHolder.view;
    // Reset to visible on every bind so a recycled tile starts from the same state before the
    // image loader's caption listener, which is given this view, runs.
    tvh.infoText.setVisibility(View.VISIBLE);
    if (tvh.view instanceof LoadStateListener) {
      ((LoadStateListener) tvh.view).onLoadStart();
    }
    ImageLoader imageLoader = new ImageLoader(tvh.thumbnail);
    imageLoader.imageId = data.thumbnailId;
    imageLoader.format = data.thumbnailFormat;
    imageLoader.setSizePixels(DimenIds.tv_catchup_tile_width, DimenIds.tv_catchup_tile_height);
    imageLoader.controllerListener = new CaptionLinesListener(tvh.infoText, false);
    imageLoader.load();

    ProgramData program = data.program;

    // Both times are multiplied by 1000 below, so they are taken as seconds; for example 1700 and
    // 3500 become 1700000 and 3500000 milliseconds for formatTimeRange.
    long start = program.start_time;
    long end = program.end_time;
    String channelName = "";
    // The channel is looked up by id only for the category filter; if it is not found, the prefix
    // stays empty and the line holds just the time range.
    if("categoryFilter".equalsIgnoreCase(filterType)){
    ChannelItem currentChannelItem =  AppManager.coreManager.getPlaybackManager().getChannelById(data.program.channel_id);
    if(currentChannelItem != null)
      channelName = TextBuilders.appendTwo(new StringBuilder(), currentChannelItem.title, "");
  }
    tvh.airTime.setText(TextBuilders.newBuilderOf(channelName).append(TimeFormatter.formatTimeRange(start * 1000, end * 1000)).toString());

    String text;
    String speech;
    // Items whose sku ids include "movies" put the name in infoText and the year as program title,
    // and speak the year. Other items use the subtitle and a season, episode and title template,
    // with an accessibility variant of that template for speech.
    if (data.getSkuIds() != null && data.getSkuIds().contains("movies")) {
      tvh.infoText.setText(data.program.name);
      tvh.programTitle.setText(data.program.year);
      text = data.program.name;
      speech = TemplateRenderer.render(data, "{year}");
    } else {
      tvh.infoText.setText(data.getSubtitle());
      tvh.programTitle.setText(TemplateRenderer.render(data, "{season_and_episode} - {title}"));
      text = data.getSubtitle();
      speech = TemplateRenderer.render(data, "{season_and_episode_accessibility} - {title}");
    }
    tvh.seriesTitle.setText(TextBuilders.newBuilderOf(text).append(AppUtils.getLanguageSuffix(data)).toString());

    bindBadge(data, viewHolder);

    final ProgramTileView tileviewInner = (ProgramTileView) viewHolder.view;
    // The interceptor's callback rebinds badges whenever it reports the item playable, so the
    // badges refresh at that point.
    if (listener != null) {
      listener.attachKeyInterceptor(
          tileviewInner,
          data,
          (isPlayable, footerProviderType) -> {
            if (isPlayable) {
              bindBadge(data, viewHolder);
            }
          });
    }

    // With accessibility active, the description joins the series title, the spoken title and the
    // air time, with each "-" replaced by the localized word for "to". Otherwise the content id is
    // used.
    if (AppManager.coreManager.getHomeCache().isAccessibilityActive()) {
      String time = tvh.airTime.getText().toString().replace(
          "-", Dictionary.getInstance().getString(StringIds.accessibility_to));
      String title = StringUtils.join(
          new CharSequence[] {"{}", tvh.seriesTitle.getText().toString(), speech, time});
      tvh.view.setContentDescription(title);
    } else {
      tvh.view.setContentDescription(data.contentId);
    }
  }

  /**
   * Stores the new subscription on the badge view so onUnbindViewHolder can find and cancel it.
   */
  public void bindBadge(ContentData data, Presenter.ViewHolder rowViewHolder) {
    final ProgramTileView programTileView = (ProgramTileView) rowViewHolder.view;

    BadgeView badgeView = programTileView.getBadgeView();
    Subscription s =
        badgeBinder.bindBadges(
            badgeView,
            ((ProgramTileViewHolder) rowViewHolder).progressBar,
            data,
            false,
            rowViewHolder.view);
    badgeView.setBadgeUpdateSubscription(s);
  }

  @Override
  public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    final ProgramTileView tileView = (ProgramTileView) viewHolder.view;
    BadgeView badgeView = tileView.getBadgeView();
    // Cancelling and clearing the subscription keeps updates for the old item from reaching this
    // badge view once the tile is reused; a tile with no subscription is only cleared.
    if (badgeView.getBadgeUpdateSubscription() != null) {
      badgeView.getBadgeUpdateSubscription().unsubscribe();
    }
    badgeView.setBadgeUpdateSubscription(null);
  }
}
