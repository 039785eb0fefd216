/*
 * Binds the cells of a horizontally free-scrolling row. createViewHolder inflates the item layout
 * into the nested holder, which exposes a thumbnail, a play icon and two text lines through the
 * tile getters. bindViewHolder sets a click listener on the item view and then hands the content
 * to a plain BaseCellPresenter, which fills the views through those getters.
 */
package app.ui.module.grid;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.quadro.tv.platform.R;

import app.content.model.ChainedProcessor;
import app.module.child.BasePresenter;
import app.ui.featured.cell.BaseCellPresenter;
import ui.module.tile.TileViewHolder;

public class HorizontalFreeScrollBinder extends BasePresenter {

  /**
   * One presenter shared by all cells of this binder.
   */
  public BaseCellPresenter delegate = new BaseCellPresenter();

  @Override
  public void bindViewHolder(Object object, RecyclerView.ViewHolder holder, Activity ctx, ChainedProcessor parent) {
    ContentData data = (ContentData) object;
    HorizontalFreeScrollViewHolder tileViewHolder = (HorizontalFreeScrollViewHolder) holder;
    // The listener does nothing on click, but setting it makes the item view clickable and
    // replaces any listener left on the recycled view by an earlier binding; the delegate binds
    // only after this step.
    tileViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
      }

    });
    delegate.bindCell(data, tileViewHolder, ctx, parent);

  }

  @Override
  public int getSpanCount() {
    return R.integer.module_landscape_horizontal_free_scroll_spancount;
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    return new HorizontalFreeScrollViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.module_landscape_horizontal_free_scroll_activity_item, parent, false));
  }

  /**
   * Views are found once per holder and reused each time RecyclerView recycles it for another
   * item.
   */
  public static class HorizontalFreeScrollViewHolder extends TileViewHolder {
    public ImageView thumbnail;
    public ImageView playIcon;
    public TextView primaryText;
    public TextView tertiaryText;
    public View coverView;

    public HorizontalFreeScrollViewHolder(View itemView) {
      super(itemView);
      // This thumbnail area becomes the click target below, while the thumbnail itself serves as
      // both poster and container.
      coverView = itemView.findViewById(R.id.cell_area_thumb);
      itemView.findViewById(R.id.cell_area_txt);
      thumbnail = (ImageView) itemView.findViewById(R.id.cell_thumb);
      playIcon = (ImageView) itemView.findViewById(R.id.cell_icon_play);
      primaryText = (TextView) itemView.findViewById(R.id.primary_metadata);
      tertiaryText = (TextView) itemView.findViewById(R.id.tertiary_metadata);
    }

    @Override
    public ImageView getPosterView() {
      return thumbnail;
    }

    /**
     * The title comes from the third metadata view and the year from the first.
     */
    @Override
    public TextView getTitleView() {
      return tertiaryText;
    }

    @Override
    public TextView getYearView() {
      return primaryText;
    }

    @Override
    public ImageView getIconView() {
      return playIcon;
    }

    @Override
    public View getContainer() {
      return thumbnail;
    }

    @Override
    public View getClickTarget() {
      return coverView;
    }
  }
}
