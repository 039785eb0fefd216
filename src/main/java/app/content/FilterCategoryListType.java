/*
 * Captures the ArrayList<FilterCategory> type for Gson through TypeToken subclassing; the
 * constructor ignores its argument.
 */
package app.content;

import com.google.gson.reflect.TypeToken;
import com.symerex.client.connect.core.filters.FilterCategory;

import java.util.ArrayList;

public class FilterCategoryListType extends TypeToken<ArrayList<FilterCategory>>
{
    public FilterCategoryListType(Object response){
    }
}
