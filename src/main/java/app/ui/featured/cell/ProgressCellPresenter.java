/*
 * Adds a watch-progress bar to landscape tiles after the base detail binding has run.
 */
package app.ui.featured.cell;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;

import app.content.AppUtils;
import app.content.model.ChainedProcessor;
import app.content.util.ContentUtils;
import app.ui.module.grid.LandscapeBriefBinder;

public class ProgressCellPresenter extends BaseCellPresenter<LandscapeBriefBinder.LandscapeBriefViewHolder> {
    @Override
    public void bindDetails(ContentData data, LandscapeBriefBinder.LandscapeBriefViewHolder cell, Activity activity,
                            ChainedProcessor trackingContext) {
        super.bindDetails(data, cell, activity, trackingContext);
        ProgressBar progressBar = cell.progressBar;
        // A missing bar or an expired item leaves the bar untouched. Otherwise the bar is shown
        // only for recently watched items with a positive startTime, and hidden for all others.
        if (progressBar != null && ContentUtils.isNotExpired(data)) {
            int visibility = View.GONE;
            if (data.dataSourceType == ContentDataSource.Type.RECENTLY_WATCHED
                    && data.startTime > 0L) {
                String filterId = data.contentId;
                // Percent is the saved position times 100 divided by startTime, in long
                // arithmetic. Example: 300 and 1200 give 25. Multiplying first keeps small ratios
                // from truncating to zero.
                int progress = (int) (AppUtils.getSavedPosition(filterId) * 100L / data.startTime);
                progressBar.setProgress(progress);
                visibility = View.VISIBLE;
            }
            progressBar.setVisibility(visibility);
        }
    }
}
