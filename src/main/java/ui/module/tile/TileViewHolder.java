/*
 * Base RecyclerView holder for tile cells that answers every FeaturedCellView slot with null or
 * false, so binding code treats a missing slot as absent and subclasses override only the slots
 * their layout has. The constructor keeps the whole item as the cell view and looks up the module
 * title, see-all and badge views, any of which is null when the layout lacks that id. It also
 * carries the cell position that binders record and reset.
 */
package ui.module.tile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.presenters.BadgeView;
import com.quadro.tv.platform.R;

import app.ui.featured.FeaturedCellView;

public class TileViewHolder extends RecyclerView.ViewHolder implements FeaturedCellView {
  public View cellView;
  public TextView titleView;
  public View seeAllView;
  /**
   * -1 means no position is recorded; the landscape brief binder fills it on bind and resets it on
   * detach.
   */
  public int adapterPosition = -1;
  public BadgeView badgeView;

  public TileViewHolder(View itemView) {
    super(itemView);
    this.cellView = itemView;
    this.titleView = (TextView) itemView.findViewById(R.id.module_title);
    this.seeAllView = itemView.findViewById(R.id.module_see_all);
    this.badgeView = (BadgeView) itemView.findViewById(R.id.badge_view);
  }

  @Override
  public void setPosition(int position) {
    this.adapterPosition = position;
  }

  @Override
  public int getCellPosition() {
    return adapterPosition;
  }

  @Override
  public BadgeView getBadgeView() {
    return badgeView;
  }

  public View getSeeAllView() {
    return seeAllView;
  }

  public TextView getTitleView2() {
    return titleView;
  }

  @Override
  public ImageView getPosterView() {
    return null;
  }

  @Override
  public TextView getRatingView() {
    return null;
  }

  @Override
  public TextView getTitleView() {
    return null;
  }

  @Override
  public TextView getYearView() {
    return null;
  }

  @Override
  public boolean isBadgeVisible() {
    return false;
  }

  @Override
  public ImageView getIconView() {
    return null;
  }

  @Override
  public TextView getDurationView() {
    return null;
  }

  @Override
  public TextView getSubtitleView() {
    return null;
  }

  @Override
  public View getContainer() {
    return null;
  }

  @Override
  public ImageView getLogoView() {
    return null;
  }

  @Override
  public TextView getDescriptionView() {
    return null;
  }

  @Override
  public View getClickTarget() {
    return null;
  }
}
