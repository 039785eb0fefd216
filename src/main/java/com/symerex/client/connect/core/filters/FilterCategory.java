package com.symerex.client.connect.core.filters;

import java.util.ArrayList;
import java.util.List;

/**
 * This represents the Filter Category grouping.
 * These categories have subcategories (i.e. FilterSubcategory)
 * 
 */
public class FilterCategory {

    /**
     * Each category type carries its string key in mValue.
     */
    public enum Type {
        FILTER_CAT_CONTENT("filter_cat_content"),
        FILTER_CAT_AVAILABLE_ON("filter_cat_available_on"),
        FILTER_CAT_TV_GENRE("filter_cat_tv_genre"),
        FILTER_CAT_MUSIC_GENRE("filter_cat_music_genre"),
        FILTER_CAT_PARENTAL("filter_cat_parental");

        public final String mValue;

        private Type(String value) {
            mValue = value;
        }
    }

    public Type mType;
    /* Unique ID for this Filter Category */
    public String id; /* e.g.: filter_cat_content */
    /* The Human readable text representing the category */
    public String name;
    /* The Filter subcategories belonging to this filter category */
    public List<FilterSubcategory> subcategories;

    /**
     * Stays null unless assigned directly; no setter exists here.
     */
    public String search_key = null;

    /**
     * subcategories starts empty and is never null after construction. addSubcategory appends with
     * no duplicate check.
     */
    public FilterCategory(String id) {
        this.id = id;
        this.subcategories = new ArrayList<>();
    }

    public void addSubcategory(FilterSubcategory subcategory) {
        this.subcategories.add(subcategory);
    }

    public String getId() { return id; }

    public String getSearchKey() { return this.search_key; }

    public String getDisplayName() {
        return name;
    }

    public void setType(Type type) {
        this.mType = type;
    }

    public Type getType() { return this.mType; }

    public void setDisplayName(String name) {
        this.name = name;
    }

    /**
     * Use for matching the filter category
     * Two categories are considered equal if id and type match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || FilterCategory.class != o.getClass()) return false;
        FilterCategory that = (FilterCategory) o;
        // id must be non-null here. mType may be null, and two null types count as equal.
        return id.equals(that.id) && this.mType == that.mType;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal categories hash alike.
        int result = id.hashCode();
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        return result;
    }

    public List<FilterSubcategory> getSubcategories() {
        // Returns the live list, so changes show up in this category.
        return subcategories;
    }
}
