/*
 * Keeps the ids of selected filter subcategories, grouped by category type in a map that the
 * caller supplies and that is changed in place. The add, remove and clear methods change that map,
 * and the query methods read it. equals compares the contents key by key. The ALL id is never
 * stored, so "ALL" means that a type has no entry or has an empty set.
 */
package app.filter.ui;

import com.symerex.client.connect.core.filters.FilterCategory;
import com.symerex.client.connect.core.filters.FilterSubcategory;
import com.symerex.client.connect.core.filters.FilterType;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

public class FilterSelection {

  /**
   * Stored without copying, so the caller sees every change; after removals a type can keep an
   * empty set, which hasSelection treats as no selection.
   */
  public Map<FilterCategory.Type, HashSet<String>> selectedIdsByType;

  public FilterSelection(Map<FilterCategory.Type, HashSet<String>> selection) {
    this.selectedIdsByType = selection;
  }

  public void removeSubcategory(FilterSubcategory sub) {
    FilterCategory.Type type = sub.getCategory().getType();
    // Removing from a type that was never added does nothing, and an emptied set stays in the map.
    if (selectedIdsByType.containsKey(type)) {
      selectedIdsByType.get(type).remove(sub.getId());
    }
  }

  public boolean isSubcategorySelected(FilterSubcategory sub) {
    FilterCategory.Type type = sub.getCategory().getType();
    HashSet<String> selected = selectedIdsByType.get(type);
    return selected != null && selected.contains(sub.getId());
  }

  public void addSubcategory(FilterSubcategory sub) {
    // Skipping ALL leaves the type without a selection, which the adapter shows by highlighting
    // its ALL row.
    if (FilterType.ALL.mValue.equals(sub.getId())) {
      // Don't add the "ALL" filter to the filter list
      return;
    }

    FilterCategory.Type type = sub.getCategory().getType();
    if (selectedIdsByType.containsKey(type)) {
      selectedIdsByType.get(type).add(sub.getId());
    } else {
      HashSet<String> set = new HashSet<>();
      set.add(sub.getId());
      selectedIdsByType.put(type, set);
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof FilterSelection)) {
      return false;
    }

    Map<FilterCategory.Type, HashSet<String>> fs = ((FilterSelection) obj).selectedIdsByType;
    // The key counts must match even for empty sets: {A:[x]} and {A:[x], B:[]} are unequal because
    // one has one key and the other has two.
    if (fs.keySet().size() != selectedIdsByType.keySet().size()) {
      return false;
    }

    for (FilterCategory.Type type : fs.keySet()) {
      if (!selectedIdsByType.containsKey(type)) {
        return false;
      }
      HashSet<String> otherIds = fs.get(type);
      HashSet<String> thisIds = selectedIdsByType.get(type);
      if (otherIds.size() != thisIds.size()) {
        return false;
      }
      for (String id : selectedIdsByType.get(type)) {
        if (!otherIds.contains(id)) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    return Objects.hash(selectedIdsByType);
  }

  public boolean hasSelection(FilterCategory category) {
    HashSet<String> selected = selectedIdsByType.get(category.getType());
    return selected != null && !selected.isEmpty();
  }

  public void clearCategory(FilterCategory category) {
    // Drops the whole entry, so later lookups for this type get null and report nothing selected.
    selectedIdsByType.remove(category.getType());
  }
}
