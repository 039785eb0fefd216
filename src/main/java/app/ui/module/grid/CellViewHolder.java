/*
 * Finds a cell's thumbnail and primary metadata text once, at construction, and hands them to
 * shared binding code through the tile getters: the thumbnail fills both the poster and container
 * slots and the text fills the year slot, while every other slot keeps the base class's null.
 */
package app.ui.module.grid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadro.tv.platform.R;

import ui.module.tile.TileViewHolder;

public class CellViewHolder extends TileViewHolder {
  public ImageView thumbnail;
  public TextView primaryText;

  public CellViewHolder(View itemView) {
    super(itemView);

    thumbnail = (ImageView) itemView.findViewById(R.id.cell_thumb);
    primaryText = (TextView) itemView.findViewById(R.id.primary_metadata);
  }

  @Override
  public ImageView getPosterView() {
    return thumbnail;
  }

  @Override
  public TextView getYearView() {
    return primaryText;
  }

  @Override
  public View getContainer() {
    return thumbnail;
  }
}
