/*
 * Binds poster-style tiles. Instead of the base image path, it requests the item's "poster" format
 * at the shows image size, with a listener that rebinds the text labels when the request is
 * submitted. Labels, details and the impression follow as in the base class.
 */
package app.ui.featured.cell;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.quadro.tv.platform.R;

import app.content.ImageLoader;
import app.content.model.ChainedProcessor;
import app.content.util.ContentUtils;
import app.ui.featured.FeaturedCellView;

public class PosterCellPresenter<T extends RecyclerView.ViewHolder & FeaturedCellView> extends BaseCellPresenter<T> {
    @Override
    public void bindCell(ContentData data, T holder, Activity activity,
                         ChainedProcessor trackingContext) {
        FeaturedCellView cell = (FeaturedCellView) holder;
        if (cell.getPosterView() != null) {
            ImageLoader loader = new ImageLoader(cell.getPosterView());
            loader.setContentByFormat(data, "poster", false);
            loader.setSizeRes(R.integer.shows_image_width, R.integer.shows_image_height);
            loader.controllerListener = new PosterLoadListener(this, data, cell);
            loader.load();
        }
        // Labels are bound here before bindDetails, the reverse of the base order.
        ContentUtils.bindMetadataLabels(data, holder);
        bindDetails(data, holder, activity, trackingContext);
        trackImpression(data);
    }
}
