package app.content;

import android.graphics.drawable.Animatable;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;

/**
 * A listener that sets the line count of a caption while an image loads,
 * shows the caption on submit and hides it once the final image is set.
 */
public class CaptionLinesListener extends BaseControllerListener {
    public boolean expanded;
    public TextView textView;

    public CaptionLinesListener(TextView caption, boolean expanded) {
        textView = caption;
        this.expanded = expanded;
    }

    /**
     * expand gives 3 lines only when expanded was set. In every other case the caption gets 2
     * lines.
     */
    public void updateLines(boolean expand) {
        if (expand) {
            textView.setLines(expanded ? 3 : 2);
        } else {
            textView.setLines(2);
        }
    }

    @Override
    public void onFailure(String id, Throwable t) {
        super.onFailure(id, t);
        // A failed load keeps the caption visible and gives it the expanded line count.
        updateLines(true);
    }

    @Override
    public void onFinalImageSet(String id, Object info, Animatable anim) {
        // The caption is hidden once the image shows. onSubmit makes it visible again for the next
        // load.
        textView.setVisibility(View.GONE);
    }

    @Override
    public void onSubmit(String id, Object caller) {
        updateLines(false);
        textView.setVisibility(View.VISIBLE);
    }

}
