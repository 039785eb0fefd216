/*
 * Inflates the cells of a poster grid and binds one ContentData into each. The delegate presenter
 * does the shared cell binding first. This class then adds an accessibility description and tags
 * the cell view with the content id. The holder maps the poster, year and description slots of
 * TileViewHolder onto its three views.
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
import app.data.tokens.TemplateRenderer;
import app.module.child.BasePresenter;
import app.ui.featured.cell.BaseCellPresenter;
import app.ui.featured.cell.PosterCellPresenter;
import ui.module.tile.TileViewHolder;

import java.util.List;

/**
 * Creates and binds the poster cells of a poster grid (module_poster_grid_item). Subclasses may
 * inflate another layout in createViewHolder as long as it returns an ItemHolder.
 */
public class PosterGridItemFactory extends BasePresenter {

  /**
   * bindViewHolder hands each item to this binder before making its own additions.
   */
  public BaseCellPresenter delegate = new PosterCellPresenter<>();

  /**
   * The year line under the poster takes the metadata text and the title line the description.
   */
  public static class ItemHolder extends TileViewHolder {
    public ImageView thumbnail;
    public TextView primaryText;
    public TextView subtitleText;

    public ItemHolder(View itemView) {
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

    @Override
    public TextView getDescriptionView() {
      return subtitleText;
    }

    @Override
    public View getContainer() {
      // The thumbnail, not the whole item view, serves as the container.
      return thumbnail;
    }
  }

  @Override
  public ItemHolder createViewHolder(ViewGroup parent) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_poster_grid_item, parent, false);
    return new ItemHolder(view);
  }

  @Override
  public void bindViewHolder(Object obj, RecyclerView.ViewHolder holder, Activity activity, ChainedProcessor parent) {
    ContentData data = (ContentData) obj;
    ItemHolder itemHolder = (ItemHolder) holder;
    // The description and tag below are set after this call, so they replace any that the delegate
    // sets on the item view.
    delegate.bindCell(data, itemHolder, activity, parent);
    List<String> breadcrumbs = TemplateRenderer.formatsFor(data);
    // With no formats the content description is not touched. Otherwise only the first format is
    // used.
    if (!breadcrumbs.isEmpty()) {
      itemHolder.itemView.setContentDescription(breadcrumbs.get(0));
    }
    // Every bound cell carries its content id as the view tag, even when that id is null.
    itemHolder.itemView.setTag(data.contentId);
  }

  @Override
  public int getSpanCount() {
    return R.integer.module_poster_grid_spancount;
  }
}
