/*
 * Shows each entry of an EPG category filter list as a headerless leanback row whose whole view is
 * a single TextView holding the filter's display name. createRowViewHolder inflates that view and
 * wraps it; onBindRowViewHolder then expects the bound item to be a FilterItem and copies the name
 * from its settings.
 */
package app.ui.epg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import app.animation.LayoutIds;
import app.epg.EpgFilterSettings;

public class FilterTitlePresenter extends RowPresenter {
  public static class TitleViewHolder extends RowPresenter.ViewHolder {
    public TextView titleText;

    public TitleViewHolder(View view) {
      super(view);
      // The inflated layout root must itself be a TextView, or this cast fails.
      titleText = (TextView) view;
    }
  }
  /**
   * Row holding one item of the category filter bar.
   */

  public static class FilterItem extends Row {
    public EpgFilterSettings item;

    public FilterItem(EpgFilterSettings item) {
      super(null);
      this.item = item;
    }
  }

  public FilterTitlePresenter() {
    setHeaderPresenter(null);
  }

  @Override
  public void onBindRowViewHolder(RowPresenter.ViewHolder viewHolder, Object item) {
    super.onBindRowViewHolder(viewHolder, item);
    TitleViewHolder titleViewHolder = (TitleViewHolder) viewHolder;
    // Throws if the item is not a FilterItem or if its settings or liveFilter is null.
    String display_name = ((FilterItem) item).item.liveFilter.display_name;

    titleViewHolder.titleText.setText(display_name);
  }

  @Override
  public RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
    View view =
        LayoutInflater.from(parent.getContext())
            .inflate(LayoutIds.tv_epg_filter_title_row, parent, false);
    return new TitleViewHolder(view);
  }
}
