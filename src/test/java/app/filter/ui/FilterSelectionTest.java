/*
 * Exercises FilterSelection within one genre category. Adding the ALL subcategory stores nothing,
 * and subcategories are added, removed and looked up by id through fresh objects. Selections with
 * the same contents are equal and share a hash code, and clearCategory empties the category.
 */
package app.filter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.symerex.client.connect.core.filters.FilterCategory;
import com.symerex.client.connect.core.filters.FilterSubcategory;
import com.symerex.client.connect.core.filters.FilterType;

import java.util.HashMap;

import org.junit.Test;

public class FilterSelectionTest {

    /**
     * One category shared by every subcategory the helper builds, so every selection in the test
     * falls under the same category.
     */
    private final FilterCategory genre = new FilterCategory("filter_cat_tv_genre");

    private FilterSubcategory sub(String id) {
        FilterSubcategory sub = new FilterSubcategory(id, id);
        sub.category = genre;
        return sub;
    }

    @Test
    public void allIsNeverStoredAndSelectionsCompareByContent() {
        genre.setType(FilterCategory.Type.FILTER_CAT_TV_GENRE);
        FilterSelection selection = new FilterSelection(new HashMap<>());

        selection.addSubcategory(sub(FilterType.ALL.mValue));
        assertFalse(selection.hasSelection(genre));

        selection.addSubcategory(sub("drama"));
        selection.addSubcategory(sub("news"));
        // removeSubcategory receives a new object with the same id, so both removal and lookup
        // match by content rather than identity.
        selection.removeSubcategory(sub("news"));
        assertTrue(selection.isSubcategorySelected(sub("drama")));
        assertFalse(selection.isSubcategorySelected(sub("news")));

        FilterSelection same = new FilterSelection(new HashMap<>());
        same.addSubcategory(sub("drama"));
        assertEquals(same, selection);
        assertEquals(same.hashCode(), selection.hashCode());

        // One extra subcategory in the same category is enough to make the two selections unequal.
        same.addSubcategory(sub("sports"));
        assertNotEquals(same, selection);

        selection.clearCategory(genre);
        assertFalse(selection.hasSelection(genre));
    }
}
