package app.seek;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.visualseek.BubbleOverlay;
import com.symerex.visualseek.MobiVisualSeek;

import java.util.Map;

/**
 * The seek bubble over the playback seek bar: a thumbnail of the scrub point and its time. The
 * playback overlay places it over the thumb and picks its thumbnail; this class holds its views
 * and the values measured for the placement.
 */
public class VisualSeekBubble {

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final MobiVisualSeek visualSeek;
    /**
     * False when the model has no thumbnails (its list was not found): the bubble shows the time only.
     */
    public final boolean thumbnailsEnabled;
    /**
     * Seconds between two thumbnails.
     */
    public final int intervalSeconds;
    public final View bubbleView;
    public final SimpleDraweeView thumbnailView;
    public final SimpleDraweeView previousThumbnailView;
    public final TextView timeText;
    public final SeekBar seekBar;
    public final Point screenSize = new Point();
    public ThumbnailPrefetcher thumbnailPrefetcher;
    /**
     * The scrub point the thumbnail is looked up for.
     */
    public int position;
    public LinearLayout.LayoutParams bubbleParams;
    /**
     * 0 and -1 mean not measured yet.
     */
    public int bubbleWidth = 0;
    public int paddingLeft = -1;
    public int paddingRight = -1;
    public Rect thumbBounds;
    public int thumbX;

    public VisualSeekBubble(Activity activity, MobiVisualSeek visualSeek,
            Map<BubbleOverlay.BUBBLE_RESID_KEYWORD, Integer> resourceIds, boolean thumbnailsEnabled) {
        this.visualSeek = visualSeek;
        this.thumbnailsEnabled = thumbnailsEnabled;
        this.intervalSeconds = Math.max(1, visualSeek.itemsPerPage);
        this.bubbleView = activity.findViewById(resourceIds.get(BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_cell_root));
        this.thumbnailView = activity.findViewById(resourceIds.get(BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_fade_in_img));
        this.previousThumbnailView = activity.findViewById(resourceIds.get(BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_fade_out_img));
        this.timeText = activity.findViewById(resourceIds.get(BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_time_text));
        this.seekBar = activity.findViewById(resourceIds.get(BubbleOverlay.BUBBLE_RESID_KEYWORD.seekbar));
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
    }

    /**
     * Shows the bubble, with the thumbnail view only while thumbnails are enabled.
     */
    public void updateBubble() {
        handler.post(() -> {
            if (bubbleView != null) {
                bubbleView.setVisibility(View.VISIBLE);
            }
            if (thumbnailView != null) {
                thumbnailView.setVisibility(thumbnailsEnabled ? View.VISIBLE : View.GONE);
            }
            if (previousThumbnailView != null) {
                previousThumbnailView.setVisibility(View.GONE);
            }
        });
    }
}
