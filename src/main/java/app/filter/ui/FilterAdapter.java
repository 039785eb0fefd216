/*
 * Shows the subcategories of one filter category as list rows and marks each row selected
 * according to a shared FilterSelection. onCreateViewHolder inflates a row into a
 * SubcategoryHolder, and onBindViewHolder fills its title and rating icon. For each row,
 * onBindViewHolder also attaches a FilterItemClickListener that changes the selection and the
 * apply button through this adapter's public fields. The ALL row is highlighted only while its
 * category has nothing selected, and the result is cached in allSelected for the listener to read.
 */
package app.filter.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.filters.FilterCategory;
import com.symerex.client.connect.core.filters.FilterSubcategory;
import com.symerex.client.connect.core.filters.FilterType;

import app.content.AppUtils;
import app.base.LayoutIds;
import app.base.ResIds;

public class FilterAdapter extends RecyclerView.Adapter {

  public FilterSelection selection;
  public FilterCategory category;
  /**
   * Written only when the ALL row is bound; FilterItemClickListener compares it with the
   * category's current hasSelection and redraws every row when they match, so the ALL highlight
   * stays correct.
   */
  public boolean allSelected;
  /**
   * Restyled by FilterItemClickListener on every row click.
   */
  public Button applyButton;

  public FilterAdapter(FilterSelection selection, FilterCategory category, Button applyButton) {
    this.selection = selection;
    this.category = category;
    this.applyButton = applyButton;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    SubcategoryHolder h = (SubcategoryHolder) holder;
    // The position indexes the category's subcategory list directly, the same list whose size
    // getItemCount reports.
    FilterSubcategory sub = (FilterSubcategory) category.getSubcategories().get(position);
    h.titleView.setText(sub.getDisplayName());
    // Check to see if this selection has been selected
    if (FilterType.ALL.mValue.equals(sub.getId())) {
      // Show the ALL subcategory as highlighted only if no children are selected
      allSelected = !selection.hasSelection(sub.getCategory());
      h.itemView.setSelected(allSelected);
    } else {
      h.itemView.setSelected(selection.isSubcategorySelected(sub));
    }
    // A fresh listener is created on each bind, so a recycled row always acts on the subcategory
    // it currently shows.
    h.itemView.setOnClickListener(new FilterItemClickListener(this, h, sub));

    AppUtils.setRatingIcon(h.imageView, sub);
  }

  @Override
  public int getItemCount() {
    return category.getSubcategories().size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
        .inflate(LayoutIds.filter_list_item, parent, false);
    return new SubcategoryHolder(v);
  }

  /**
   * Displays a single subcategory in a {@link RecyclerView}
   */
  public class SubcategoryHolder extends RecyclerView.ViewHolder {
    public View itemView;
    public TextView titleView;
    public ImageView imageView;

    public SubcategoryHolder(View itemView) {
      super(itemView);
      this.itemView = itemView;
      titleView = itemView.findViewById(ResIds.filter_children);
      imageView = itemView.findViewById(ResIds.filter_image);
    }
  }
}
