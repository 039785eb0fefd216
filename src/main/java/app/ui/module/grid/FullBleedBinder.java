/*
 * Binds full-bleed content cells in a module list. createViewHolder inflates the item layout and
 * wraps it in the nested holder, which looks up its wallpaper, logo and three text views once.
 * bindViewHolder casts the raw item and holder and passes both, with the activity and the parent
 * processor, to a FullBleedInfoBinder. That delegate reaches the views only through the holder's
 * getters, so the mapping from getter to view decides which content lands in which view.
 */
package app.ui.module.grid;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.datasources.ContentData;
import com.quadro.tv.platform.R;

import app.ui.badge.BadgeViews;
import app.content.model.ChainedProcessor;
import app.module.child.BasePresenter;
import app.ui.featured.cell.FullBleedInfoBinder;
import ui.module.tile.TileViewHolder;

public class FullBleedBinder extends BasePresenter {

  /**
   * One delegate instance per binder, shared by every cell this binder binds.
   */
  public FullBleedInfoBinder delegate = new FullBleedInfoBinder();

  /**
   * Maps its views onto the getter slots of the badge and featured-cell contracts, and the slot
   * names do not describe the views: the wallpaper image answers the status icon slot and the
   * network logo answers the recording icon slot.
   */
  public static class FullBleedViewHolder extends TileViewHolder implements BadgeViews {
    public final View containerView;
    public final SimpleDraweeView wallpaperView;
    public final SimpleDraweeView networkLogo;
    public final TextView primaryText;
    public final TextView secondaryText;
    public final TextView tertiaryText;

    public FullBleedViewHolder(View itemView) {
      super(itemView);
      containerView = itemView.findViewById(R.id.fb_content_container);
      wallpaperView = (SimpleDraweeView) itemView.findViewById(R.id.fb_content_wallpaper);
      primaryText = (TextView) itemView.findViewById(R.id.fb_content_primary);
      secondaryText = (TextView) itemView.findViewById(R.id.fb_content_secondary);
      tertiaryText = (TextView) itemView.findViewById(R.id.fb_content_tertiary);
      networkLogo = (SimpleDraweeView) itemView.findViewById(R.id.fb_network_logo);
    }

    @Override
    public ImageView getStatusIcon() {
      return wallpaperView;
    }

    @Override
    public TextView getSubtitleView2() {
      return primaryText;
    }

    @Override
    public TextView getTitleView3() {
      return secondaryText;
    }

    @Override
    public TextView getDurationView2() {
      return tertiaryText;
    }

    @Override
    public ImageView getRecordingIcon() {
      return networkLogo;
    }

    /**
     * Returns the whole inflated item that the base constructor stored, while getRootView returns
     * only the inner content container.
     */
    @Override
    public View getContainer() {
      return cellView;
    }

    @Override
    public View getRootView() {
      return containerView;
    }
  }

  @Override
  public void bindViewHolder(Object obj, RecyclerView.ViewHolder holder, Activity activity, ChainedProcessor parent) {
    // These casts throw ClassCastException if the list gives this binder another item or holder
    // type, so the holder must come from this binder's createViewHolder.
    ContentData data = (ContentData) obj;
    FullBleedViewHolder fbHolder = (FullBleedViewHolder) holder;
    delegate.bindCell(data, fbHolder, activity, parent);
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    // attachToRoot is false so that RecyclerView adds the view itself; the parent is still passed
    // so that the layout params from the XML apply.
    return new FullBleedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.module_full_bleed_item, parent, false));
  }
}
