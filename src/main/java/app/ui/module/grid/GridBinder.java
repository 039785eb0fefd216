/*
 * Binds landscape grid cells that show a thumbnail, a play icon, a logo and four metadata lines.
 * The nested holder finds these views once and exposes them through the tile getters.
 * bindViewHolder first sets an accessibility description from the formatted breadcrumbs of the
 * content. It then hands the content and holder to a TitleOverlayPresenter, which fills the views
 * through those getters, so changing which getter returns which text view changes where the
 * presenter's text appears.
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

import app.data.tokens.TemplateRenderer;
import app.content.model.ChainedProcessor;
import app.module.child.BasePresenter;
import app.ui.featured.cell.BaseCellPresenter;
import app.ui.featured.cell.TitleOverlayPresenter;
import ui.module.tile.TileViewHolder;

import java.util.List;

public class GridBinder extends BasePresenter {

  /**
   * Shared by all cells of this binder; bindCell receives the current holder on each call.
   */
  public BaseCellPresenter delegate = new TitleOverlayPresenter();

  public static class GridViewHolder extends TileViewHolder {
    public ImageView thumbnail;
    public TextView primaryText;
    public TextView secondaryText;
    public TextView tertiaryText;
    public TextView quaternaryText;
    public ImageView playIcon;
    public ImageView logoView;
    public View overlayView;

    public GridViewHolder(View itemView) {
      super(itemView);
      thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
      primaryText = (TextView) itemView.findViewById(R.id.primary_metadata);
      secondaryText = (TextView) itemView.findViewById(R.id.secondary_metadata);
      tertiaryText = (TextView) itemView.findViewById(R.id.tertiary_metadata);
      quaternaryText = (TextView) itemView.findViewById(R.id.quaternary_metadata);
      playIcon = (ImageView) itemView.findViewById(R.id.cell_icon_play);
      logoView = (ImageView) itemView.findViewById(R.id.vod_vevo_logo);
      overlayView = itemView.findViewById(R.id.overlay_gradient);
    }

    @Override
    public ImageView getPosterView() {
      return thumbnail;
    }

    /**
     * The getter slots do not follow view order: title goes to the third metadata line, year to
     * the first, rating to the second and duration to the fourth.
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
    public TextView getRatingView() {
      return secondaryText;
    }


    @Override
    public TextView getDurationView() {
      return quaternaryText;
    }

    @Override
    public ImageView getIconView() {
      return playIcon;
    }

    @Override
    public ImageView getLogoView() {
      return logoView;
    }

    /**
     * Clicks are aimed at the thumbnail rather than at the whole item view.
     */
    @Override
    public View getClickTarget() {
      return thumbnail;
    }
  }

  @Override
  public void bindViewHolder(Object obj, RecyclerView.ViewHolder holder, Activity activity, ChainedProcessor parent) {
    ContentData object = (ContentData) obj;
    GridViewHolder tileViewHolder = (GridViewHolder) holder;
    // The description joins the first four entries with spaces; for example,
    // ["Movie","2020","PG","1h 30m"] gives "Movie 2020 PG 1h 30m". A non-empty list must therefore
    // hold at least four entries, and an empty list skips this step, leaving the view's existing
    // description in place.
    List<String> breadcrumbs = TemplateRenderer.formatsFor(object);
    if (!breadcrumbs.isEmpty()) {
      tileViewHolder.itemView.setContentDescription(breadcrumbs.get(0) + " " + breadcrumbs.get(1) + " " + breadcrumbs.get(2) + " " + breadcrumbs.get(3));
    }
    // Runs only after the description has been set.
    delegate.bindCell(object, tileViewHolder, activity, parent);
  }

  @Override
  public int getSpanCount() {
    return R.integer.module_item_landscape_grid_spancount;
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    return new GridViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.module_landscape_grid_item, parent, false));
  }
}
