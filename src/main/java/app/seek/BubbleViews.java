package app.seek;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

/**
 * View helpers of the seek bubble; both run on the bubble's handler.
 */
public final class BubbleViews {

    private BubbleViews() {
    }

    public static void hide(View bubble) {
        bubble.setVisibility(View.GONE);
    }

    /**
     * Shows a time in milliseconds as elapsed time, for example 3723000 as "1:02:03".
     */
    public static void setTime(TextView timeText, int timeMs) {
        timeText.setText(DateUtils.formatElapsedTime(timeMs / 1000L));
    }
}
