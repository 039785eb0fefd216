/*
 * Binds brief landscape cells that show a thumbnail, a play icon, two text lines and a progress
 * bar. bindViewHolder casts and forwards to bindLandscapeBrief. That method records the holder's
 * adapter position on first bind, lets a ProgressCellPresenter fill the views through the holder's
 * getters, and then sets an accessibility description on the module root view. detachViewHolder
 * resets the recorded position to -1, so a holder reused for another item records its new position
 * on its next bind.
 */
package app.ui.module.grid;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.quadro.tv.platform.R;

import app.data.tokens.TemplateRenderer;
import app.content.model.ChainedProcessor;
import app.module.child.BasePresenter;
import app.ui.featured.cell.BaseCellPresenter;
import app.ui.featured.cell.ProgressCellPresenter;
import ui.module.tile.TileViewHolder;

import java.util.List;

public class LandscapeBriefBinder extends BasePresenter {

  /**
   * Shared by all cells; its concrete type is the progress-cell presenter.
   */
  public BaseCellPresenter delegate = new ProgressCellPresenter();

  public static class LandscapeBriefViewHolder extends TileViewHolder {
    public ImageView thumbnail;
    public ImageView playIcon;
    public TextView primaryText;
    public TextView tertiaryText;
    public ProgressBar progressBar;
    public View contentArea;
    public View rootView;

    public LandscapeBriefViewHolder(View itemView) {
      super(itemView);

      itemView.findViewById(R.id.cell_area_thumb);
      thumbnail = (ImageView) itemView.findViewById(R.id.cell_thumb);
      playIcon = (ImageView) itemView.findViewById(R.id.cell_icon_play);
      contentArea = itemView.findViewById(R.id.cell_area_txt);
      primaryText = (TextView) itemView.findViewById(R.id.primary_metadata);
      tertiaryText = (TextView) itemView.findViewById(R.id.tertiary_metadata);
      progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
      rootView = itemView.findViewById(R.id.module_root);
    }

    @Override
    public ImageView getPosterView() {
      return thumbnail;
    }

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

    /**
     * The container is the text area, while the poster and click target are the thumbnail.
     */
    @Override
    public View getContainer() {
      return contentArea;
    }

    @Override
    public View getClickTarget() {
      return thumbnail;
    }
  }

  @Override
  public void bindViewHolder(Object object, RecyclerView.ViewHolder holder, Activity ctx, ChainedProcessor processor) {
    bindLandscapeBrief((ContentData) object, (LandscapeBriefViewHolder) holder, ctx, processor);
  }

  @Override
  public void detachViewHolder(RecyclerView.ViewHolder holder) {
    ((LandscapeBriefViewHolder) holder).adapterPosition = -1;
  }

  @Override
  public int getSpanCount() {
    return R.integer.module_landscape_brief_spancount;
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    return new LandscapeBriefViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.module_landscape_brief_activity_item, parent, false));
  }

  public void bindLandscapeBrief(ContentData data, LandscapeBriefViewHolder holder, Activity ctx, ChainedProcessor parent) {
    // Only the first bind after creation or detach records a position; rebinding while attached
    // keeps the earlier value.
    if (holder.adapterPosition == -1) {
      // getAdapterPosition itself returns RecyclerView.NO_POSITION (-1) while a layout is pending,
      // and in that case the next bind tries again.
      holder.adapterPosition = holder.getAdapterPosition();
    }
    delegate.bindCell(data, holder, ctx, parent);
    List<String> breadcrumbs = TemplateRenderer.formatsFor(data);
    if (!breadcrumbs.isEmpty()) {
      // Joins the first and third entries, so ["Show","S1","Episode 3"] gives "Show Episode 3"; a
      // non-empty list must hold at least three entries. This runs after the delegate and targets
      // the root view, not itemView.
      holder.rootView.setContentDescription(breadcrumbs.get(0) + " " + breadcrumbs.get(2));
    }
  }
}
