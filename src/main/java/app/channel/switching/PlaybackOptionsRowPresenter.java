/*
 * Draws each playback option row in a leanback list and restyles it when focus changes. Each row
 * view is inflated by PlaybackOptionBinder, padded horizontally, and wrapped in a
 * PlaybackOptionViewHolder that looks up its child views once. Binding takes the content and
 * availability from either row class and passes them to a shared ContentTileBinder. Selection
 * changes colours, text sizes and play button visibility, and moves focus to the selected row for
 * accessibility.
 */
package app.channel.switching;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.content.overlay.PlaybackOptionBinder;
import app.content.overlay.PlaybackOptionViews;
import app.animation.ColorIds;
import app.animation.DimenIds;
import app.animation.ContentSource;
import app.animation.ViewIds;
import app.tv.mainmenu.UiFragmentInterface;
import app.tv.presenters.ContentPresenterRow;
import app.tv.presenters.ContentRow;

import com.symerex.client.connect.core.datasources.ContentData;

import androidx.leanback.widget.RowPresenter;

public class PlaybackOptionsRowPresenter extends RowPresenter {
  /**
   * Created once per presenter, so every row it binds shares the same UI interface, controller and
   * start-over flag.
   */
  public ContentTileBinder contentPresenter;

  public PlaybackOptionsRowPresenter(UiFragmentInterface uiFragmentInterface,
      ContentSource controller, boolean canPlayStartOver) {
    contentPresenter = new ContentTileBinder(uiFragmentInterface, controller, canPlayStartOver);
  }

  @Override public void onBindRowViewHolder(ViewHolder viewHolder, Object item) {
    super.onBindRowViewHolder(viewHolder, item);
    PlaybackOptionViewHolder optionViewHolder = (PlaybackOptionViewHolder) viewHolder;

    // Any item that is not a ContentPresenterRow is treated as a ContentRow; an item of another
    // type fails the cast.
    boolean isContentPresentRow = item instanceof ContentPresenterRow;
    ContentData contentData = isContentPresentRow ? ((ContentPresenterRow) item).content
        : ((ContentRow) item).content;

    boolean isAvailable = isContentPresentRow ? ((ContentPresenterRow) item).isAvailable
        : ((ContentRow) item).isAvailable;

    contentPresenter.bindRow(optionViewHolder, isAvailable, contentData);
  }

  @Override public ViewHolder createRowViewHolder(ViewGroup parent) {
    View view = PlaybackOptionBinder.inflateRow(parent);

    Resources resources = view.getResources();
    // getDimension returns pixels as a float and the cast truncates it, so 24.6 becomes 24. Only
    // left and right are padded; top and bottom are set to zero.
    int padding = (int) resources.getDimension(DimenIds.playback_options_row_left_right_padding);

    view.setPadding(padding, 0, padding, 0);

    return new PlaybackOptionViewHolder(view);
  }

  @Override public void onRowViewSelected(ViewHolder h, boolean selected) {

    super.onRowViewSelected(h, selected);

    PlaybackOptionViewHolder viewHolder = (PlaybackOptionViewHolder) h;
    Context context = viewHolder.titleView.getContext();
    Resources resources = context.getResources();
    // A null tag counts as false; any other tag must be a Boolean or the cast fails.
    boolean isOutOfHome = viewHolder.subtitleView.getTag() == null ?
        false : (Boolean) viewHolder.subtitleView.getTag();

    int buttonColor = Color.GRAY;
    buttonColor = selected ? Color.WHITE : buttonColor;
    viewHolder.inHomeButton.setBackgroundColor(buttonColor);

    int titleColor = Color.GRAY;
    titleColor = selected ?
        androidx.core.content.ContextCompat.getColor(context, ColorIds.non_selected_text_color_focused_state) : titleColor;

    // Out-of-home rows keep the focused subtitle colour even when they are not selected, while
    // their title turns gray.
    int subTitleColor = Color.GRAY;
    subTitleColor = selected || isOutOfHome ?
        androidx.core.content.ContextCompat.getColor(context, ColorIds.non_selected_text_color_focused_state) : subTitleColor;

    viewHolder.titleView.setTextColor(titleColor);
    // Selected rows switch to the zoom sizes for title, subtitle, start time and status text, and
    // go back to the normal sizes when deselected.
    viewHolder.titleView.setTextSize(resources.getDimension(selected ?
        DimenIds.playback_options_row_zoom_title_text_size
        : DimenIds.playback_options_row_title_text_size));

    viewHolder.subtitleView.setTextSize(resources.getDimension(selected ?
        DimenIds.playback_options_row_zoom_sub_title_text_size
        : DimenIds.playback_options_row_sub_title_text_size));
    viewHolder.subtitleView.setTextColor(subTitleColor);

    // The play icon shows only on a selected row whose in-home button is INVISIBLE; a GONE or
    // VISIBLE button keeps the icon hidden.
    boolean isInHomeInvisible = viewHolder.inHomeButton.getVisibility() == View.INVISIBLE;
    viewHolder.playImageButton.setVisibility(selected && isInHomeInvisible ?
        View.VISIBLE : View.INVISIBLE);

    viewHolder.startTimeText.setTextSize(resources.getDimension(selected ?
        DimenIds.playback_options_row_zoom_sub_title_text_size
        : DimenIds.playback_options_row_sub_title_text_size));

    viewHolder.discontinuityText.setTextSize(resources.getDimension(selected ?
        DimenIds.playback_options_row_zoom_sub_title_text_size
        : DimenIds.playback_options_row_sub_title_text_size));
    // The status text uses the title colour rather than the subtitle colour, so the out-of-home
    // flag does not affect it.
    viewHolder.discontinuityText.setTextColor(titleColor);

    // Focus and the focus accessibility event are sent only on selection; deselection leaves focus
    // to move on its own.
    if (selected) {
      viewHolder.view.requestFocus();
      viewHolder.view.sendAccessibilityEvent(
          AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }
  }

  /**
   * Caches the row's child views and exposes them through PlaybackOptionViews, so the shared
   * binder can fill rows without knowing this layout.
   */
  public static class PlaybackOptionViewHolder extends ViewHolder implements PlaybackOptionViews {

    public TextView titleView;
    public TextView subtitleView;
    public TextView startTimeText;
    public TextView discontinuityText;
    public ProgressBar progressBar;
    public Button inHomeButton;
    public ImageButton playImageButton;
    public View contentLayout;
    public ImageView assetLogo;
    public TextView ratingIndicator;
    public TextView qualityIndicator;

    public PlaybackOptionViewHolder(View view) {
      super(view);

      titleView = (TextView) view.findViewById(ViewIds.playback_option_title);
      subtitleView = (TextView) view.findViewById(ViewIds.playback_option_subtitle);
      discontinuityText = (TextView) view.findViewById(ViewIds.discontinuity_recording_text);
      startTimeText = (TextView) view.findViewById(ViewIds.playback_option_start_time_text);
      progressBar = (ProgressBar) view.findViewById(ViewIds.playback_option_progressbar);
      inHomeButton = (Button) view.findViewById(ViewIds.playback_option_in_home);
      playImageButton = (ImageButton) view.findViewById(ViewIds.play_image_btn);
      view.findViewById(ViewIds.separator);

      assetLogo = (ImageView) view.findViewById(ViewIds.asset_logo);
      contentLayout = view.findViewById(ViewIds.content_layout);
      ratingIndicator = (TextView) view.findViewById(ViewIds.rating_indicator);
      qualityIndicator = (TextView) view.findViewById(ViewIds.quality_indicator);

    }

    @Override public ProgressBar getProgressBar() {
      return progressBar;
    }

    @Override public Button getActionButton() {
      return inHomeButton;
    }

    @Override public TextView getTitleView() {
      return titleView;
    }

    /**
     * The row view handed to the binder is the inner content layout, not the whole row view.
     */
    @Override public View getRowView() {
      return contentLayout;
    }

    @Override public TextView getSubtitleView() {
      return subtitleView;
    }

    @Override public ImageView getImageView() {
      return assetLogo;
    }

    /**
     * For the binder, the badge is the quality indicator and the status view is the discontinuity
     * text.
     */
    @Override public TextView getBadgeView() {
      return qualityIndicator;
    }

    @Override public TextView getRatingView() {
      return ratingIndicator;
    }

    @Override public TextView getStatusView() {
      return discontinuityText;
    }

    /**
     * The accessibility view is the start time text.
     */
    @Override public TextView getAccessibilityView() {
      return startTimeText;
    }
  }
}
