package app.ui.module.grid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadro.tv.platform.R;

import app.ui.featured.cell.BaseCellPresenter;
import ui.module.tile.TileViewHolder;

/**
 * Binds the fixed tiles of a small landscape list. The tiles are children of the module layout,
 * not recycled items, so each tile gets an ItemHolder of its own.
 */
public class SmallLandscapeItemBinder {

  public BaseCellPresenter<ItemHolder> binder = new BaseCellPresenter<>();

  public static class ItemHolder extends TileViewHolder {
    public final View tileView;
    public ImageView thumbnail;
    public TextView primaryText;
    public TextView subtitleText;

    public ItemHolder(View tileView) {
      super(tileView);
      this.tileView = tileView;
      thumbnail = (ImageView) tileView.findViewById(R.id.cell_thumb);
      primaryText = (TextView) tileView.findViewById(R.id.primary_metadata);
      subtitleText = (TextView) tileView.findViewById(R.id.primary_metadata_title);
    }

    @Override
    public ImageView getPosterView() {
      return thumbnail;
    }

    @Override
    public TextView getTitleView() {
      return primaryText;
    }

    @Override
    public TextView getSubtitleView() {
      return subtitleText;
    }

    @Override
    public View getContainer() {
      return tileView;
    }
  }
}
