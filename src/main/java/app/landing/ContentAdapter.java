/*
 * Binds a list of ContentData items into recycled list cells. getView either inflates the layout
 * given at construction or reuses a recycled view's ViewHolder, then fills title, description,
 * thumbnail, watch progress, badge and play icon from the item at that position. The public show
 * flags decide which optional child views are looked up and how clicks are routed: with
 * showThumbnailOnly the text area opens a details deep link and the thumbnail area starts
 * playback, otherwise the whole cell calls onItemClick2. onItemAction, bindExtras and the bind
 * methods are public hooks that subclasses can override.
 */
package app.landing;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.analytics.RemoteLogHub;
import app.content.ImageLoader;
import app.content.util.ContentUtils;
import app.data.tokens.TemplateRenderer;
import app.deeplink2.ActivityLauncher;
import app.deeplink2.DeepLinkUrls;
import app.image.PagedAdapter;
import d.a.a.a.c.playback.PlaybackFlowController;
import d.a.a.recents.RecentsRepository;
import app.track.model.StringUtils;
import app.ui.badge.BadgeBinder;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.presenters.BadgeView;
import com.quadro.tv.platform.R;

import java.util.List;

/**
 * Adapter for Content Data.
 *
 */
public class ContentAdapter extends PagedAdapter<ContentData> {

    /**
     * A log tag
     *
     */
    public static final String TAG = ContentAdapter.class.getSimpleName();

    /**
     * Read both when a cell is inflated and when it is bound; a cell inflated while this was false
     * has no progress bar even if the flag is later set true.
     */
    public boolean showProgress = true;

    /**
     * Like showProgress, this is checked at inflate time for the lookup and again at bind time.
     */
    public boolean showBadge = true;

    /**
     * Chooses click routing in getView: true splits clicks between the text area and the thumbnail
     * area, false makes the whole cell one click target.
     */
    public boolean showThumbnailOnly = true;

    public boolean showSubMenu = false;

    /**
     * When a cell has a sub menu view, true shows the text area and attaches an empty click
     * listener to the sub menu, and false hides the text area.
     */
    public boolean vevoEnabled = false;

    /**
     * Inflated for each new cell; it must contain the thumbnail area id, because that view is used
     * without a null check when showThumbnailOnly is set or formats exist.
     */
    public int layoutResId;

    /**
     * Supplies resume positions for the progress bar; setting it to null skips progress binding.
     */
    public RecentsRepository progressSource = AppManager.coreManager.getRecentsRepository();

    public ContentAdapter(Context context, int layoutResId, List<ContentData> items) {
        super(context, items, true);

        this.layoutResId = layoutResId;
        this.items = items;

    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        // Returns the recycled view unbound in two cases: position 0 is requested while the first
        // visible row is past 10 and a view is available, or the position is at or beyond
        // getCount. The cast requires the parent to be an AbsListView.
        if ((position == 0 && ((AbsListView) parent).getFirstVisiblePosition() > 10 && convertView != null)
                || position >= getCount()) {
            return convertView;
        }
        ViewHolder holder;
        TextView titleView;
        TextView descView;
        ProgressBar progressBar;
        BadgeView badge;
        ImageView thumbView;
        View textArea;
        ImageView iconPlayView;
        ImageView vevoLogoView;
        ImageView subMenuView;
        View thumbArea;
        // Child views are looked up once per inflated cell and cached in a ViewHolder under the
        // content_view tag, so later binds skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            result = inflater.inflate(layoutResId, null);
            titleView = result.findViewById(R.id.cell_txt_title);
            descView = result.findViewById(R.id.cell_txt_desc);
            // Optional views are looked up only when their flag is on at inflate time; otherwise
            // the holder keeps null.
            progressBar = showProgress ? (ProgressBar) result.findViewById(R.id.mkt_cell_progress) : null;
            badge = showBadge ? (BadgeView) result.findViewById(R.id.badge_view) : null;
            thumbView = result.findViewById(R.id.cell_thumb);
            textArea = result.findViewById(R.id.cell_area_txt);
            iconPlayView = result.findViewById(R.id.cell_icon_play);
            vevoLogoView = result.findViewById(R.id.vod_vevo_logo);
            subMenuView = result.findViewById(R.id.cell_sub_menu);
            thumbArea = result.findViewById(R.id.cell_area_thumb);
            holder = new ViewHolder(titleView, descView, thumbView, progressBar, textArea, badge, iconPlayView, vevoLogoView, subMenuView, thumbArea);
            result.setTag(R.id.content_view, holder);
        } else {
            // Assumes every convertView came from this adapter and carries the holder tag.
            holder = (ViewHolder) convertView.getTag(R.id.content_view);
            titleView = holder.titleView;
            descView = holder.descView;
            progressBar = holder.progressBar;
            badge = holder.badgeView;
            thumbView = holder.thumbView;
            textArea = holder.textArea;
            iconPlayView = holder.iconPlayView;
            vevoLogoView = holder.vevoLogoView;
            subMenuView = holder.subMenuView;
            thumbArea = holder.thumbArea;
        }

        ContentData data = items.get(position);
        // A null entry leaves the cell showing whatever the reused view last displayed.
        if (data == null) {
            return result;
        }

        if (vevoLogoView != null) {
            // The logo shows only when sourceName matches the VEVO media class text, ignoring
            // case.
            vevoLogoView.setVisibility(MediaConstants.MEDIA_CLASS.VEVO.text.equalsIgnoreCase(data.sourceName) ? View.VISIBLE : View.GONE);
        }
        if (subMenuView != null) {
            textArea.setVisibility(vevoEnabled ? View.VISIBLE : View.GONE);
            if (vevoEnabled) {
                subMenuView.setOnClickListener((view) -> {        // Hook up submenu listener.
                });
            }
        }

        if (showProgress && progressSource != null && progressBar != null) {
            if (data.dataType == ContentData.Type.SERIES) {
                progressBar.setVisibility(View.GONE);
            } else {
                // The percent is the resume position times 100 over data.startTime; for example 30
                // over 120 gives 25. The bar stays hidden when the position is 0 or less, when it
                // reaches or passes that value, or when the lookup throws.
                double duration = data.startTime;
                try {
                    double position2 = progressSource.getResumePosition(data.contentId);
                    if (position2 > 0 && duration > position2) {
                        double percent = position2 * 100 / duration;
                        progressBar.setProgress(Double.valueOf(percent).intValue());
                        progressBar.setMax(100);
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
        if (badge != null && showBadge) {
            if (data.vod != null) {
                // New badges are bound only for items that have vod data.
                BadgeBinder.showNewBadge(data, badge);
            }

        }

        ContentUtils.updatePlayButton(iconPlayView, data);

        if(showThumbnailOnly) {
            if(textArea != null) {
                // The position is stored in the tag and read back at click time, so the listener
                // resolves the item the reused cell currently shows; an unparsable tag falls back
                // to 0.
                textArea.setTag(position);
                textArea.setOnClickListener((v) -> {
                    if (v.getTag() != null) {
                        int pos2 = StringUtils.parseIntOrDefault(v.getTag().toString(), 0);
                        ContentData data2 = (ContentData) getItem(pos2);
                        if (data2 == null || data2.contentId == null) {
                            return;
                        }
                        // onItemAction runs before the details screen starts, giving subclasses a
                        // hook; the result returns to the activity under request code 39324.
                        onItemAction(data2, pos2);
                        ActivityLauncher.startUriForResult((Activity) this.context, DeepLinkUrls.detailsUrl(data2), null, 39324, null);

                    }
                });
            }
            thumbArea.setTag(position);
            // Starting playback requires the adapter's context to be an Activity; a null item is
            // only logged.
            thumbArea.setOnClickListener((v) -> {
                int pos2 = StringUtils.parseIntOrDefault(v.getTag().toString(), 0);
                ContentData item = (ContentData) getItem(pos2);
                if (item != null) {
                    PlaybackFlowController.startPlayback((Activity) this.context, item);

                } else{
                    RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.WARN, "BaseContentFragment, onItemClick(), Item is null! Position={}", pos2);
                }

            });
        } else {
            result.setTag(R.id.content_pos, position);
            // The item is resolved from the tag, but the position passed is the one captured when
            // this listener was set.
            result.setOnClickListener((view) -> onItemClick2((ContentData) getItem(StringUtils.parseIntOrDefault(view.getTag(R.id.content_pos).toString(), 0)), position));
        }
        // bindDescription writes the title to titleView only when it has text, and bindTitle
        // writes the title to descView unconditionally.
        bindDescription(data, titleView);
        bindTitle(data, descView);

        bindThumbnail(data, thumbView);

        // The first template format becomes the thumbnail area's accessibility description; with
        // no formats, the previous description is left unchanged.
        List<String> formats = TemplateRenderer.formatsFor(data);
        if(!formats.isEmpty()) {
            thumbArea.setContentDescription(formats.get(0));
        }
        bindExtras(data, thumbView, titleView, textArea);
        return result;
    }

    public void onItemClick2(ContentData data, int pos) {
        // The position argument is ignored; only the item decides which details screen opens.
        DeepLinkUrls.openDetails((Activity) this.context, data, null, null, null);
    }

    public void onItemAction(ContentData item, int pos) {

    }

    public void bindDescription(ContentData data, TextView view) {
        if (data != null) {
            if (StringUtils.hasText(data.title)) {
                view.setText(data.title);
            }
        }
    }

    public void bindTitle(ContentData data, TextView view) {
        view.setText(data.title);
    }

    /**
     * Empty formats clear the text but leave visibility as it was; otherwise the first format is
     * shown and the view is made visible.
     */
    public void bindSubtitle(TextView view, ContentData data) {
        List<String> formats1 = TemplateRenderer.formatsFor(data);
        if (formats1.isEmpty()) {
            view.setText("");

            return;
        }
        view.setText(formats1.get(0));
        view.setVisibility(View.VISIBLE);
    }

    public void bindThumbnail(ContentData data, ImageView imageView) {
        // A fresh loader is created on every bind, so each call starts a new load for this view.
        ImageLoader imageLoader = new ImageLoader(imageView);
        imageLoader.setContent(data);
        imageLoader.setPreset(2);
        imageLoader.load();
    }

    public void bindExtras(ContentData data, ImageView imageView, TextView view, View view2) {
    }

    /**
     * Caches a cell's child views in final fields set once; the progress bar and badge are null
     * when their flags were off at inflate time.
     */
    public static class ViewHolder {

        public final TextView titleView;
        public final TextView descView;
        public final ProgressBar progressBar;
        public final BadgeView badgeView;
        public final ImageView thumbView;
        public final View textArea;
        public final ImageView iconPlayView;
        public final ImageView vevoLogoView;
        public final ImageView subMenuView;
        public final View thumbArea;

        public ViewHolder(TextView titleView, TextView descView, ImageView thumbView, ProgressBar progressBar, View textArea, BadgeView badgeView,
                          ImageView iconPlayView, ImageView vevoLogoView, ImageView subMenuView, View thumbArea) {
            this.titleView = titleView;
            this.descView = descView;
            this.thumbView = thumbView;
            this.progressBar = progressBar;
            this.textArea = textArea;
            this.badgeView = badgeView;
            this.iconPlayView = iconPlayView;
            this.vevoLogoView = vevoLogoView;
            this.subMenuView = subMenuView;
            this.thumbArea = thumbArea;
        }


    }
}
