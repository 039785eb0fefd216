/*
 * Keeps the app-wide content filter state and turns it into search parameters, stored preferences
 * and analytics. The static filterSettings holds the current selection: loadFilterSettings
 * rebuilds it from stored subcategory ids, copyFilterSettings hands out an editable copy, and
 * applyFilterSettings installs a new one, saves its ids, broadcasts a change and logs it. The
 * static category and subcategory maps are filled outside this code and must be set before
 * loading, listing categories or applying, since those methods dereference them. The lazily
 * created singleton listens for deep link and push broadcasts and dismisses its open dialog when
 * one arrives.
 */
package app.content;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.filters.FilterCategory;
import com.symerex.client.connect.core.filters.FilterSubcategory;
import com.symerex.client.connect.core.filters.FilterType;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.browse.ContentFilterSetEvent;
import com.symerex.client.connect.core.ondemand.SearchRequest;

import app.base.AppServices;
import app.base.AppStrings;
import d.a.a.a.b.analytics.Analytics;
import app.di.AppComponent.RestClientComponent;
import app.filter.ui.FilterSelection;
import app.analytics.RemoteLogHub;
import app.track.model.StringUtils;
import app.subscribe.TimeUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class FilterManager {

    /**
     * Non-static inner class, so it reaches the outer instance's dialog field. The constructor
     * registers it for two actions, and either action dismisses the dialog.
     */
    public final class FilterChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The null check makes repeated broadcasts harmless. Clearing the field afterwards
            // means later broadcasts find no dialog to dismiss.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }
    /**
     * Shared current selection, which stays null until loadFilterSettings or applyFilterSettings
     * assigns it. copyFilterSettings loads it on demand, but applyFilterSettings calls equals on
     * it directly, so it must be loaded before the first apply.
     */
    public static FilterSelection filterSettings;
    /**
     * Created on the first getInstance call and reused afterwards, so the constructor's receiver
     * registration normally happens once.
     */
    public static FilterManager instance;

    public Dialog dialog;
    public boolean hasPendingDialog;
    /**
     * Taken from the RestClientComponent at construction; getTabName uses it to resolve localized
     * tab names.
     */
    public Context context;
    /**
     * getFilterCategories checks only whether this list is empty. The categories it returns come
     * from categoriesByType.
     */
    public static List<FilterCategory> filterCategories;
    /**
     * Subcategories keyed by id. It resolves stored ids in loadFilterSettings and supplies display
     * and search values for analytics in applyFilterSettings.
     */
    public static Map<String, FilterSubcategory> filterSubcategories;
    public static Map<FilterCategory.Type, FilterCategory> categoriesByType;

    /**
     * Copies each element of the filter_by_child_protection_rating_list config array as a string,
     * in array order. For example, a config array holding G and PG gives the list [G, PG].
     */
    public static List<String> getChildProtectionRatings() {
        JSONArray jArray = AppServices.getClientConfig().getJSONArray("filter_by_child_protection_rating_list");

        List<String> ratingList = new ArrayList<>();
        try {
            for (int i = 0; i < jArray.length(); ++i) {
                ratingList.add(jArray.getString(i));
            }
        } catch (JSONException e) {
            // The error is logged and not rethrown, so callers receive whatever ratings were
            // collected before the failing element.
            RemoteLogHub.getInstance().log("z", EventConstants.LogLevel.ERROR,
                    "Exception while loading child protection ratings: {}", new Object[]{e});
        }

        return ratingList;
    }

    /**
     * Runs the task only for the positive dialog button and only when a task was given. Negative,
     * neutral or item clicks, and a null runnable, do nothing.
     */
    public static void runIfPositive(Runnable runnable, int button) {
        if (button == DialogInterface.BUTTON_POSITIVE && runnable != null) {
            runnable.run();
        }
    }

    /**
     * Returns null when the filter_by_child_protection_rating flag is off or when the joined
     * ratings have no text, for example an empty ratings array.
     */
    public static String getChildProtectionRatingLabel() {
        if (AppServices.getClientConfig().getBoolean("filter_by_child_protection_rating")) {
            String result = StringUtils.join(getChildProtectionRatings());
            if (StringUtils.hasText(result)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Uses the same gating as getChildProtectionRatingLabel but joins with StringUtils.joinValues
     * instead of join. It returns null when the flag is off or the result has no text.
     */
    public static String getFirstChildProtectionRating() {
        if (AppServices.getClientConfig().getBoolean("filter_by_child_protection_rating")) {
            String result = StringUtils.joinValues(getChildProtectionRatings());
            if (StringUtils.hasText(result)) {
                return result;
            }
        }
        return null;
    }
    
    /**
     * Sets the child_protection_rating parameter to the same joined string that
     * getChildProtectionRatingLabel returns. The request is left unchanged when the flag is off or
     * the string has no text.
     */
    public static void addChildProtectionRating(SearchRequest searchRequest) {
    	if (AppServices.getClientConfig().getBoolean("filter_by_child_protection_rating")) {
	        String result = StringUtils.join(getChildProtectionRatings());
	        if (StringUtils.hasText(result)) {
	            searchRequest.setParam("child_protection_rating", result);
	        }
    	}
    }

    /**
     * Both filters are registered on the application context's LocalBroadcastManager with one
     * receiver instance. Either action therefore reaches the same onReceive, which acts on this
     * instance's dialog.
     */
    public FilterManager() {
        hasPendingDialog = false;
        context = ((RestClientComponent) AppManager.component).getContext();
        IntentFilter changeFilter = new IntentFilter();
        changeFilter.addAction("com.symerex.mobiconnect.DEEPLINK_RECEIVED");

        IntentFilter pushFilter = new IntentFilter();
        pushFilter.addAction("com.symerex.mobiconnect.PUSH_NOTIFICATION_RECEIVED");
        FilterChangeReceiver filterChangeReceiver = new FilterChangeReceiver();
        LocalBroadcastManager.getInstance(AppManager.getAppContext()).registerReceiver(filterChangeReceiver, changeFilter);
        
        LocalBroadcastManager.getInstance(AppManager.getAppContext()).registerReceiver(filterChangeReceiver, pushFilter);
    }

    /**
     * Loads the selection first if it has never been loaded. It then copies the outer map and each
     * id set, so callers can edit the copy without touching the shared filterSettings until they
     * pass it to applyFilterSettings.
     */
    public static FilterSelection copyFilterSettings() {
        if (filterSettings == null)
            loadFilterSettings();
        FilterSelection current = filterSettings;
        HashMap<FilterCategory.Type, HashSet<String>> copy = new HashMap<>();
        for (FilterCategory.Type type : current.selectedIdsByType.keySet()) {
            copy.put(type, new HashSet<>(current.selectedIdsByType.get(type)));
        }
        return new FilterSelection(copy);
    }

    /**
     * Returns an empty list when StringUtils.isEmpty reports filterCategories empty; otherwise
     * fragmentClass must be non-null, since equals is called on it. The order is content, then
     * available-on, then music genre for MusicFragment, or TV genre and parental for any other
     * name. For example, MoviesFragment with all types mapped gives four categories: content,
     * available-on, TV genre, parental. Types missing from categoriesByType are skipped.
     */
    public static List<FilterCategory> getFilterCategories(String fragmentClass) {
        List<FilterCategory> categories = new ArrayList<FilterCategory>();

        if (StringUtils.isEmpty(filterCategories)) {
            return categories;
        }

        addCategory(categories, FilterCategory.Type.FILTER_CAT_CONTENT);
        addCategory(categories, FilterCategory.Type.FILTER_CAT_AVAILABLE_ON);
        if (fragmentClass.equals("MusicFragment")) {
            addCategory(categories, FilterCategory.Type.FILTER_CAT_MUSIC_GENRE);
        } else {
            addCategory(categories, FilterCategory.Type.FILTER_CAT_TV_GENRE);
            addCategory(categories, FilterCategory.Type.FILTER_CAT_PARENTAL);
        }

        return categories;
    }

    public static FilterManager getInstance() {
        if (instance == null) {
            instance = new FilterManager();
        }
        return instance;
    }

    /**
     * Always starts from a fresh empty selection, and stored ids that no longer resolve in
     * filterSubcategories are dropped. A null stored set means nothing was ever saved, and only
     * then does a tablet get the DRM_TABLET default. A stored empty set yields an empty selection
     * with no default, and because applyFilterSettings always stores a set, the default applies
     * only before the first apply.
     */
    public static void loadFilterSettings() {
        filterSettings = new FilterSelection(new HashMap<>());
        Set<String> filterIds =
                Preferences.getInstance().preferences.getStringSet("universal_filter_settings", null);
        if (filterIds != null) {
            FilterSubcategory subcategory;
            for (String subcategoryId : filterIds) {
                if ((subcategory = filterSubcategories.get(subcategoryId)) != null) {
                    filterSettings.addSubcategory(subcategory);
                }
            }
        } else {
            filterSettings.selectedIdsByType.clear();
            if (AppManager.isTablet()) {
                FilterSubcategory subcategory;
                if ((subcategory = filterSubcategories.get(FilterType.DRM_TABLET.mValue)) != null) {
                    filterSettings.addSubcategory(subcategory);
                }
            }
        }
    }

    /**
     * Adds only types that have a mapped category, so the returned list never contains null.
     * categoriesByType must be non-null.
     */
    public static void addCategory(List<FilterCategory> items, FilterCategory.Type type) {
        if (categoriesByType.get(type) != null) {
            items.add(categoriesByType.get(type));
        }
    }

    /**
     * Only clears the reference; the dialog itself is not touched here.
     */
    public void onDialogDismissed(DialogInterface dialogInterface) {
        dialog = null;
    }

    /**
     * Broadcasts the change only when the new selection differs by FilterSelection.equals, and
     * then replaces the shared selection. Next it saves the union of all ids to preferences; the
     * type of each id is not stored, since loadFilterSettings recovers it by subcategory lookup.
     * commit writes synchronously. Analytics are built only when at least one type has a non-empty
     * id set.
     */
    public void applyFilterSettings(String fragmentClass, FilterSelection newFilterSelection) {
        if (! filterSettings.equals(newFilterSelection)) {
        	Intent intent = new Intent("com.symerex.mobiconnect.UNIVERSAL_FILTERS_RECEIVED");
        	LocalBroadcastManager.getInstance(AppManager.getAppContext()).sendBroadcast(intent);
    	}
        filterSettings = newFilterSelection;

        Preferences prefs = Preferences.getInstance();
        HashSet<String> storedIds = new HashSet<>();
        for (HashSet<String> ids : newFilterSelection.selectedIdsByType.values()) {
            storedIds.addAll(ids);
        }
        prefs.editor.putStringSet("universal_filter_settings", storedIds);
        prefs.editor.commit();

        boolean hasFilters = false;
        for (HashSet<String> filterValues: newFilterSelection.selectedIdsByType.values()) {
            if ((filterValues != null) && (! filterValues.isEmpty())) {
                hasFilters = true;
                break;
            }
        }

        if (hasFilters) {
            String tabName = getTabName(fragmentClass);

            // The prefix is type:, the localized tab name and a bar. For a fragment name that
            // getTabName does not know, this reads type:null| because a null String concatenates
            // as null.
            StringBuilder entries = new StringBuilder("type" + ':' + tabName + '|');
            Map<FilterCategory.Type, HashSet<String>> selectedFilters = newFilterSelection.selectedIdsByType;
            StringBuilder categoryBuilder = new StringBuilder();
            List<FilterCategory> categories = FilterManager.getFilterCategories(fragmentClass);
            List<FilterCategory.Type> types = new ArrayList<FilterCategory.Type>();
            for (FilterCategory category : categories) {
                types.add(category.getType());
            }
            // Only categories shown for this fragment are visited, and only those with selected
            // ids produce a column of the form title:value1,value2.
            int iColumn = 1;
            for (FilterCategory.Type type : types) {
                HashSet<String> selectedIds = selectedFilters.get(type);
                if (selectedIds != null && ! selectedIds.isEmpty()) {
                    categoryBuilder.append(getColumnTitle(type))
                                    .append(':');
                    StringBuilder selection = new StringBuilder();
                    for (String selectedSubcategory : selectedIds) {
                        FilterSubcategory subcategory = FilterManager.filterSubcategories.get(selectedSubcategory);
                        if (subcategory != null) {
                            if (selection.length() > 0) {
                                selection.append(',');
                            }
                            // Parental columns log each subcategory's search value; other columns
                            // log its display name. Ids missing from filterSubcategories are
                            // skipped, and HashSet iteration order is unspecified, so the order of
                            // values within a column can vary.
                            if (type == FilterCategory.Type.FILTER_CAT_PARENTAL) {
                                selection.append(subcategory.getSearchValue());
                            } else {
                                selection.append(subcategory.getDisplayName());
                            }
                        }
                    }
                    categoryBuilder.append(selection.toString());
                    // The bar is added while the column counter is below the number of types in
                    // the whole selection map, not the number of columns written. Example: a map
                    // with two types that both produce columns gives title1:a|title2:b. A column
                    // written when the counter is already at the map's size gets no bar after it.
                    if (iColumn < selectedFilters.size()) {
                        categoryBuilder.append('|');
                    }
                    ++ iColumn;
                }
            }
            entries.append(categoryBuilder.toString());

            RemoteLogHub.getInstance().log("z", EventConstants.LogLevel.DEBUG,
                    "FilterManager, logFilterSettings: {}", new Object[]{entries.toString()});
            if (entries.length() > 0) {
                // After this call, the label of the hit below is read from
                // Analytics.analyticsEvent.action.
                Analytics.initAnalyticsEvent(
                        "",
                        entries.toString(),
                        null,
                        "",
                        "",
                        "",
                        "");

                // When analytics are enabled, builds a Browse / Filter Selected event, layers the
                // common, device, content and event info onto it, and sends it through the
                // tracker. Otherwise it only logs a warning.
                if (Analytics.analyticsEnabled) {
                    com.google.android.gms.analytics.HitBuilders.HitBuilder hitBuilder =
                            Analytics.createEventBuilder("Browse", "Filter Selected")
                                    .setLabel(Analytics.analyticsEvent.action);
                    Analytics.commonInfo.apply(hitBuilder);
                    Analytics.deviceInfo.apply(hitBuilder);
                    Analytics.contentInfo.apply(hitBuilder);
                    Analytics.analyticsEvent.apply(hitBuilder);
                    Analytics.tracker.send(hitBuilder.build());
                } else {
                    RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN,
                            "Analytics not enabled", new Object[0]);
                }

                // Navigation info is reset before Filters is set, so no earlier fields carry over.
                // Filters is assigned before the ContentFilterSetEvent is emitted, so subscribers
                // see the new value.
                RemoteLogHub.getInstance().navigationInfo.resetNavigationInfo();
                RemoteLogHub.getInstance().navigationInfo.Filters = entries.toString();
                RemoteLogHub.getInstance().eventSubject.onNext(new ContentFilterSetEvent());
            }
        }
    }

    /**
     * Maps the four known fragment names to localized tab strings through context. Any other name,
     * including null, gives null.
     */
    private String getTabName(String fragmentClass) {
        String tabName = null;
        if ("ShowsFragment".equals(fragmentClass)) {
            tabName = context.getString(AppStrings.shows);
        } else if ("MoviesFragment".equals(fragmentClass)) {
            tabName = context.getString(AppStrings.movies);
        } else if ("ClipsFragment".equals(fragmentClass)) {
            tabName = context.getString(AppStrings.clips);
        } else if ("MusicFragment".equals(fragmentClass)) {
            tabName = context.getString(AppStrings.music_tab);
        }
        return tabName;
    }

    /**
     * Any ordinal without a case, such as 3 or anything above 4, returns null, and
     * StringBuilder.append writes that as null in the column title.
     */
    private static String getColumnTitle(FilterCategory.Type type) {
        String title = null;
        // titles follow the declaration order of FilterCategory.Type
        switch (type.ordinal()) {
            case 0:
                title = "content-availability";
                break;
            case 1:
                title = "screen-rights";
                break;
            case 2:
                title = "category";
                break;
            case 4:
                title = "parental-guidance";
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Returns the owned SKUs joined by StringUtils.join, but only when unsubscribed content is
     * hidden and at least one SKU is owned. Otherwise it returns null.
     */
    public static String getDefaultRating() {
        String result = null;
        
        if (!AppUtils.showsUnsubscribedContent()) {
	        List<String> selectedSkus = VendingSkus.getOwnedSkus();
	        if (StringUtils.isNotEmpty(selectedSkus)) {
	            result = StringUtils.join(selectedSkus);
	        }
        }

        return result;
    }

    /**
     * Adds the timezone parameter, taken from TimeUtil.timezoneOffset, only when timezone
     * filtering is supported. Otherwise the request is left as it is.
     */
    public static void addTimezone(SearchRequest searchRequest) {
        if (AppUtils.supportsTimezoneFilter()) {
            searchRequest.setParam("timezone", TimeUtil.timezoneOffset());
        }
    }

    /**
     * Translates subcategory ids to search values through the static searchValues map. Unknown ids
     * are skipped and repeated values are kept once, at their first position. Example: ids [a, b,
     * c] with a→X, b→X and c absent give [X]. An empty list comes back when the map is null or
     * empty or when StringUtils.isEmpty reports the id list empty.
     */
    public List<String> toSearchValues(List<String> subcategoryIds) {
        List<String> result = new ArrayList<String>();

        if (searchValues == null || searchValues.isEmpty() || StringUtils.isEmpty(subcategoryIds)) {
            return result;
        }

        String searchValue;
        for (String subcategoryId: subcategoryIds) {
            searchValue = searchValues.get(subcategoryId);
            if (null != searchValue && ! result.contains(searchValue)) {
                result.add(searchValue);
            }
        }

        return result;
    }

    /**
     * Subcategory id to search value, read only by toSearchValues. Left null, it makes that method
     * return an empty list.
     */
    public static Map<String, String> searchValues;
    
}
