/*
 * Binds snap-scrolling landscape cells that have a foreground image and a background image. Each
 * bind builds a fresh ImageLoader for the foreground view, attaches a BlurPostprocessor that is
 * given the shared PresenterHolder, the background view and the activity, and starts the load. The
 * holder's presenter then wires the open action and records an impression, and the badge label is
 * applied last.
 */
package app.ui.module.grid;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.quadro.tv.platform.R;

import app.ui.badge.BadgeBinder;
import app.content.ImageLoader;
import app.content.model.ChainedProcessor;
import app.module.child.BasePresenter;
import app.ui.featured.cell.BlurPostprocessor;
import app.ui.featured.cell.PresenterHolder;
import ui.module.tile.TileViewHolder;

public class SnapScrollBinder extends BasePresenter {

  /**
   * One PresenterHolder per binder; its presenter handles opening and impressions for every cell,
   * and the same holder is passed to each postprocessor.
   */
  public final PresenterHolder binder = new PresenterHolder();

  @Override
  public void bindViewHolder(Object obj, RecyclerView.ViewHolder holder, Activity activity, ChainedProcessor parent) {
    ContentData data = (ContentData) obj;
    SnapScrollViewHolder snapHolder = (SnapScrollViewHolder) holder;
    // A new loader is built on each bind, so no request state carries over between items shown by
    // a recycled holder.
    ImageLoader loader = new ImageLoader(snapHolder.image);
    loader.setContent(data);
    loader.setPreset(0);
    // Set before load() so that the postprocessor takes part in this request.
    loader.postprocessor = new BlurPostprocessor(binder, snapHolder.backgroundImage, activity);
    loader.load();
    binder.presenter.bindOpenListener(activity, data, snapHolder, parent);
    binder.presenter.trackImpression(data);
    // badgeView comes from the base holder and holds whatever the badge_view lookup found in this
    // layout.
    BadgeBinder.applyBadgeLabel(data, snapHolder.badgeView);
  }

  @Override
  public int getSpanCount() {
    return R.integer.module_landscape_snap_scroll_spancount;
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    return new SnapScrollViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.module_landscape_snap_scroll_item, parent, false));
  }

  public static class SnapScrollViewHolder extends TileViewHolder{
    public final ImageView image;
    public final ImageView backgroundImage;

    public SnapScrollViewHolder(View itemView) {
      super(itemView);
      image = (ImageView) itemView.findViewById(R.id.item_image);
      backgroundImage = (ImageView) itemView.findViewById(R.id.item_background);
    }

    @Override
    public ImageView getPosterView() {
      return image;
    }

    @Override
    public View getContainer() {
      return cellView;
    }
  }
}
