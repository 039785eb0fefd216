/*
 * Image-load callback for a poster tile. When the request is submitted, it rebinds the cell's
 * metadata labels from the item it was built with; the final-image callback does nothing.
 */
package app.ui.featured.cell;

import android.graphics.drawable.Animatable;

import com.symerex.client.connect.core.datasources.ContentData;

import app.content.BaseControllerListener2;
import app.content.util.ContentUtils;
import app.ui.featured.FeaturedCellView;

public class PosterLoadListener extends BaseControllerListener2 {
    /**
     * Item and cell are fixed at construction and used in each callback.
     */
    public final ContentData data;
    public final FeaturedCellView cellView;

    public PosterLoadListener(PosterCellPresenter cellPresenter, ContentData data, FeaturedCellView cellView) {
        this.data = data;
        this.cellView = cellView;
    }

    @Override
    public void onSubmit(String id, Object callerContext) {
        ContentUtils.bindMetadataLabels(data, cellView);
    }

    @Override
    public void onFinalImageSet(String id, Object callerContext, Animatable animatable) {
    }
}
