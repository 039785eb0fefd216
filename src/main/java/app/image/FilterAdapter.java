/*
 * Fills an expandable list where each group is a filter category and each child is one of its
 * subcategories. Check marks live in the ExpandableListView's choice state, and the chosen ids
 * live in the shared FilterSelection. Child clicks update both stores together. Child index 0 is
 * treated as the category's "View all" entry. Group rows show a summary of the category's
 * selection while collapsed. Both row kinds choose a background so that the whole list reads as
 * one rounded block.
 */
package app.image;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerex.client.connect.core.filters.FilterCategory;
import com.symerex.client.connect.core.filters.FilterSubcategory;
import com.symerex.client.connect.core.filters.FilterType;

import app.base.AppStrings;
import app.base.ColorRes;
import app.base.DrawableIds;
import app.base.LayoutIds;
import app.base.ResIds;
import app.content.AppUtils;
import app.content.FilterManager;
import app.content.dictionary.Dictionary;
import app.filter.ui.FilterSelection;

import java.util.HashSet;
import java.util.List;

public class FilterAdapter extends BaseExpandableListAdapter {
    /**
     * Shared with the dialog's column adapters and reset button, so changes made here appear there
     * too.
     */
    public FilterSelection filterState;
    public List<FilterCategory> categories;
    public Context context;
    /**
     * Switched to its selected colours on any child click; the dialog's reset button restores the
     * normal colours.
     */
    public Button applyButton;


    public FilterAdapter(Context context, FilterSelection filterSelector, List<FilterCategory> categories, Button apply_btn) {

        this.context = context;
        this.filterState = filterSelector;
        this.categories = categories;
        this.applyButton = apply_btn;
    }

    /**
     * Ids are plain positions, so they stay stable only while the category and subcategory lists
     * keep their order.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public void setChildChecked(int groupPosition, int childPosition, ExpandableListView filterList, boolean value) {
        // The flat position depends on which groups are expanded, so it is recomputed on every
        // call instead of stored.
        long pos = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
        filterList.setItemChecked(filterList.getFlatListPosition(pos), value);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        FilterCategory category = categories.get(groupPosition);
        return category.subcategories.get(childPosition);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View rowView, ViewGroup listView) {

        final FilterSubcategory child = (FilterSubcategory) getChild(groupPosition, childPosition);
        final ExpandableListView filterList = (ExpandableListView) listView;
        final FilterSelection filterSelector = this.filterState;

        long pos = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
        final int itemPos = filterList.getFlatListPosition(pos);

        if (rowView == null) {
            LayoutInflater infalInflater = LayoutInflater.from(this.context);
            rowView = infalInflater.inflate(LayoutIds.filter_group_child_item, null);
        }

        // Example: with 3 groups and 4 children in the last group, only child 3 of group 2 gets
        // the bottom drawable; every other child gets the mid drawable.
        if(groupPosition == this.getGroupCount()-1 && childPosition == this.getChildrenCount(groupPosition)-1) {
            rowView.setBackground(this.context.getResources().getDrawable(DrawableIds.filter_menu_bottom_section));
        } else {
            rowView.setBackground(this.context.getResources().getDrawable(DrawableIds.filter_menu_mid_section));
        }
        TextView childName = (TextView) rowView.findViewById(ResIds.filter_children);
        ImageView ratingImage = (ImageView) rowView.findViewById(ResIds.filter_image);
        childName.setText(child.getDisplayName());
        AppUtils.setRatingIcon(ratingImage, child);

        // Neither branch unchecks a row, so rows that are not selected keep whatever check state
        // the list already holds.
        if (FilterType.ALL.mValue.equals(child.getId()) && !filterSelector.hasSelection(child.getCategory())) {
            //First element in subcategories contains 'View all' selector so select it in initial setup
            setChildChecked(groupPosition, 0, filterList, true);
        } else if (filterSelector.isSubcategorySelected(child)) {
            filterList.setItemChecked(itemPos, true);
        }

        //Click handlers for subcategory elements
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Child and flat position are looked up again at click time, because expanding or
                // collapsing groups since the row was bound can shift flat positions.
                FilterSubcategory child = (FilterSubcategory) getChild(groupPosition, childPosition);
                long pos = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
                int itemPos = filterList.getFlatListPosition(pos);
                applyButton.setBackgroundColor(context.getResources().getColor( ColorRes.filter_btn_apply_selected));
                applyButton.setTextColor(context.getResources().getColor( ColorRes.filter_btn_apply_textColor_selected));
                if (FilterType.ALL.mValue.equals(child.getId())) {
                    //If category was selected before we are getting 'View all' item first
                    //In that case we need to clear all filter selections
                    boolean isCategorySelectedPreviously = filterSelector.hasSelection(child.getCategory());
                    // When the category had selections, every child of the group is unchecked and
                    // its ids are cleared; "View all" is then checked in every case.
                    if (isCategorySelectedPreviously) {
                        int childrenCount = getChildrenCount(groupPosition);
                        for (int childIdx = 0; childIdx < childrenCount; childIdx++) {
                            long childPos = ExpandableListView.getPackedPositionForChild(groupPosition, childIdx);
                            int childItemPos = filterList.getFlatListPosition(childPos);
                            filterList.setItemChecked(childItemPos, false);
                        }
                        filterSelector.clearCategory(child.getCategory());
                    }

                    setChildChecked(groupPosition, 0, filterList, true);
                } else if (filterSelector.isSubcategorySelected(child)) {
                    //Uncheck filter and it's category when it was selected before
                    filterSelector.removeSubcategory(child);
                    filterList.setItemChecked(itemPos, false);
                    // Example: if the only selected subcategory is tapped, it is removed,
                    // hasSelection turns false, and "View all" is checked again.
                    boolean isCategorySelectedPreviously = filterSelector.hasSelection(child.getCategory());
                    if (!isCategorySelectedPreviously) {
                        setChildChecked(groupPosition, 0, filterList, true);
                        filterSelector.clearCategory(child.getCategory());
                    }

                } else {
                       //When new filter was selected uncheck 'View all item' and mark category as selected
                    filterSelector.addSubcategory(child);
                    filterList.setItemChecked(itemPos, true);
                    setChildChecked(groupPosition, 0, filterList, false);

                }
            }
        });

        return rowView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return categories.get(groupPosition).subcategories.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View rowView,
                             ViewGroup listView) {

        LayoutInflater infalInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (rowView == null) {
            rowView = infalInflater.inflate(LayoutIds.filter_group_item, null);
        }

        View indicatorView = rowView.findViewById(ResIds.filter_group_indicator);
        // The indicator's selected state mirrors whether the group is expanded.
        indicatorView.setSelected(isExpanded);


        LinearLayout group = (LinearLayout) rowView;
        group.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING);

        TextView groupName = (TextView) rowView.findViewById(ResIds.filter_group);
        TextView selectedText = (TextView) rowView.findViewById(ResIds.filter_group_selected_text);

        FilterCategory category = categories.get(groupPosition);
        groupName.setText(category.getDisplayName());
        Resources res = this.context.getResources();
        final FilterSelection filterSelector = this.filterState;

        // The summary appears only while the group is collapsed. More than one selected id shows
        // the "multiple selected" text; a single id shows that subcategory's display name from
        // FilterManager.filterSubcategories.
        if (!isExpanded && (filterSelector.hasSelection(category))) {
            selectedText.setVisibility(View.VISIBLE);
            HashSet<String> filterByCategory = filterSelector.selectedIdsByType.get(category.getType());
            if(filterByCategory.size() > 1) {
                selectedText.setText(Dictionary.getInstance().getString(AppStrings.filter_menu_multiple_selected));
            } else {
                for (String category_id : filterByCategory) {
                    // getInstance() may set up the shared subcategory map
                    FilterManager.getInstance();
                    selectedText.setText(FilterManager.filterSubcategories.get(category_id).
                            getDisplayName());
                }            }

        } else {
            selectedText.setVisibility(View.INVISIBLE);
        }

        // Example with 3 groups: group 0 gets the top drawable with no divider, group 1 gets mid,
        // and group 2 gets bottom when collapsed or mid when expanded, leaving its last child to
        // draw the bottom. A single collapsed group gets the full drawable.
        if(groupPosition == 0) {
            if(groupPosition == this.getGroupCount()-1 && !isExpanded) {
                rowView.setBackground(res.getDrawable(DrawableIds.filter_menu_full_section));
            } else{
                rowView.setBackground(res.getDrawable(DrawableIds.filter_menu_top_section));
            }
            group.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        } else if(!isExpanded && groupPosition >= this.getGroupCount()-1) {
            if(groupPosition == this.getGroupCount()-1) {
                rowView.setBackground(res.getDrawable(DrawableIds.filter_menu_bottom_section));
            }
        } else {
            rowView.setBackground(res.getDrawable(DrawableIds.filter_menu_mid_section));
        }
        return rowView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
