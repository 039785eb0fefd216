package com.symerex.client.connect.core.filters;

/**
 * One selectable value of a filter category (e.g. a genre or a parental rating).
 * The display name is the translated label, searchValue the comma-separated values sent in
 * search requests for it.
 */
public class FilterSubcategory {

    /* Unique ID for this Filter Subcategory */
    public String id;
    /* The Human readable text representing the subcategory */
    public String displayName;
    /* The values matched in search requests */
    public String searchValue;
    /* The Filter category this subcategory belongs to */
    public FilterCategory category;

    public FilterSubcategory(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() { return id; }

    public String getDisplayName() { return displayName; }

    public String getSearchValue() { return searchValue; }

    public FilterCategory getCategory() { return category; }

    /**
     * Two subcategories are considered equal if their ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || FilterSubcategory.class != o.getClass()) return false;
        return id.equals(((FilterSubcategory) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
