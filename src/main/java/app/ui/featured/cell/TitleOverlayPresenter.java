/*
 * Shows a grid tile's overlay only when the item has rendered text to put on it, after the base
 * detail binding has run.
 */
package app.ui.featured.cell;

import android.app.Activity;
import android.view.View;

import com.symerex.client.connect.core.datasources.ContentData;

import app.content.model.ChainedProcessor;
import app.data.tokens.TemplateRenderer;
import app.track.model.StringUtils;
import app.ui.module.grid.GridBinder;

import java.util.List;

public class TitleOverlayPresenter extends BaseCellPresenter<GridBinder.GridViewHolder> {
    @Override
    public void bindDetails(ContentData data, GridBinder.GridViewHolder cell, Activity activity,
                            ChainedProcessor trackingContext) {
        super.bindDetails(data, cell, activity, trackingContext);
        View overlay = cell.overlayView;
        List<String> formats = TemplateRenderer.formatsFor(data);
        // formatsFor must return at least two entries. The overlay is hidden only when both are
        // empty; an empty first entry with a non-empty second keeps it visible.
        boolean visibility = StringUtils.isEmpty(formats.get(0))
                && StringUtils.isEmpty(formats.get(1));
        overlay.setVisibility(visibility ? View.GONE : View.VISIBLE);
    }
}
