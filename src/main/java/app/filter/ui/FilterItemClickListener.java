package app.filter.ui;

import android.content.Context;
import android.view.View;

import com.symerex.client.connect.core.filters.FilterSubcategory;
import com.symerex.client.connect.core.filters.FilterType;

import app.base.ColorRes;

/**
 * Handles a tap on one subcategory row. The ALL row clears its category, and any other row toggles
 * itself.
 */
public class FilterItemClickListener implements android.view.View.OnClickListener {

  public final FilterAdapter adapter;
  public final FilterAdapter.SubcategoryHolder holder;
  public final FilterSubcategory subcategory;

  public FilterItemClickListener(FilterAdapter adapter, FilterAdapter.SubcategoryHolder holder, FilterSubcategory sub) {
    this.adapter = adapter;
    this.holder = holder;
    this.subcategory = sub;
  }

  @Override
  public void onClick(View v) {
    Context context = holder.itemView.getContext();
    // Set when a menu item is selected
    adapter.applyButton.setBackgroundColor(context.getResources().getColor(ColorRes.filter_btn_apply_selected));
    adapter.applyButton.setTextColor(context.getResources().getColor(ColorRes.filter_btn_apply_textColor_selected));

    if (FilterType.ALL.mValue.equals(subcategory.getId())) {
      // ALL subcategory is selected, so we remove all other selections under its category
      adapter.selection.clearCategory(subcategory.getCategory());
      // Every row in the category may change highlight, and rebinding the ALL row also recomputes
      // adapter.allSelected.
      adapter.notifyDataSetChanged();
    } else {
      // Toggle the selection of this subcategory
      boolean isSelected = adapter.selection.isSubcategorySelected(subcategory);
      if (isSelected) {
        adapter.selection.removeSubcategory(subcategory);
      } else {
        adapter.selection.addSubcategory(subcategory);
      }
      // Toggle background on our views
      holder.itemView.setSelected(!isSelected);
      // If ALL category was unselected previously and now has selection, or vice versa, we have to update its background
      boolean hasSelection = adapter.selection.hasSelection(subcategory.getCategory());
      // allSelected holds !hasSelection from the last bind, so equality means the ALL row's
      // highlight is stale. Example: nothing is picked and allSelected is true; picking one child
      // makes hasSelection true, so every row is rebound.
      if (hasSelection == adapter.allSelected) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
