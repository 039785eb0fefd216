/*
 * Binds poster grid cells that hold a thumbnail, a year line and a title line. The nested holder
 * exposes them through the tile getters, with the second line answering the description slot.
 * bindViewHolder lets a PosterCellPresenter fill those views, then sets the accessibility
 * description from the first breadcrumb and tags the item view with the content id.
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
import app.ui.featured.cell.PosterCellPresenter;
import ui.module.tile.TileViewHolder;

import java.util.List;

public class PosterBriefBinder extends BasePresenter {

  /**
   * Shared by all cells of this binder.
   */
  public BaseCellPresenter delegate = new PosterCellPresenter<>();

  public static class PosterBriefViewHolder extends TileViewHolder {
    public ImageView thumbnail;
    public TextView primaryText;
    public TextView subtitleText;

    public PosterBriefViewHolder(View itemView) {
      super(itemView);

      thumbnail = (ImageView) itemView.findViewById(R.id.cell_thumb);
      primaryText = (TextView) itemView.findViewById(R.id.primary_metadata);
      subtitleText = (TextView) itemView.findViewById(R.id.primary_metadata_title);
    }

    @Override
    public ImageView getPosterView() {
      return thumbnail;
    }

    @Override
    public TextView getYearView() {
      return primaryText;
    }

    /**
     * The primary_metadata_title view answers the description slot, not the title slot, which
     * stays null from the base class.
     */
    @Override
    public TextView getDescriptionView() {
      return subtitleText;
    }

    @Override
    public View getContainer() {
      return thumbnail;
    }
  }

  @Override
  public void bindViewHolder(Object obj, RecyclerView.ViewHolder holder, Activity ctx, ChainedProcessor parent) {
    ContentData object = (ContentData) obj;
    PosterBriefViewHolder tileViewHolder = (PosterBriefViewHolder) holder;
    delegate.bindCell(object, tileViewHolder, ctx, parent);
    List<String> breadcrumbs = TemplateRenderer.formatsFor(object);
    if (!breadcrumbs.isEmpty()) {
      // Only the first entry is read, so any non-empty list is enough; an empty list leaves the
      // existing description in place.
      tileViewHolder.itemView.setContentDescription(breadcrumbs.get(0));
    }
    // The tag is set on every bind, so a recycled view always carries the id of the content it
    // currently shows.
    tileViewHolder.itemView.setTag(object.contentId);
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    return new PosterBriefViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.module_poster_grid_item, parent, false));
  }

  @Override
  public int getSpanCount() {
    return R.integer.module_poster_brief_spancount;
  }

}
