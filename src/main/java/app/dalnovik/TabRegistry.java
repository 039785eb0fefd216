/*
 * Holds the tab list for a pager: class names, display titles, lookup maps from keys to positions,
 * and a cache of created fragments. Entries come either from four parallel array resources or from
 * a ready list. Each entry is appended in position order. Fragments are created lazily by class
 * name and cached by position, and `TabPagerAdapter` also writes into the same cache.
 */
package app.dalnovik;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.ArrayRes;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import app.content.dictionary.Dictionary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class TabRegistry<F extends Fragment> {
    public final Context context;
    public final List<String> classNames;
    public final List<String> titles;
    /**
     * Created fragments, keyed by tab position; filled by `create` and by
     * `TabPagerAdapter.instantiateItem`.
     */
    public final Map<Integer, F> fragments;
    /**
     * Maps a tab's title key to its position; `indexOf` checks this map before `idIndex`.
     */
    public final Map<String, Integer> titleIndex;
    public final Map<String, Integer> idIndex;

    public TabRegistry(Context context, @ArrayRes int classNamesId, @ArrayRes int titleResIds, @ArrayRes int titleKeysId, @ArrayRes int idKeysId) {
        this(context, buildEntries(context, classNamesId, titleResIds, titleKeysId, idKeysId));
    }

    public TabRegistry(Context context, List<TabRegistry.TabEntry> entries) {
        this.context = context;
        fragments = new ArrayMap<>();
        titleIndex = new ArrayMap<>();
        idIndex = new ArrayMap<>();
        classNames = new ArrayList();
        titles = new ArrayList();

        // Positions are assigned 0, 1, 2… in list order, which keeps the appended lists aligned
        // with the index maps.
        for(int i=0; i < entries.size(); ++i) {
            addEntry(entries.get(i), i);
        }
    }

    private static List<TabRegistry.TabEntry> buildEntries(Context context, @ArrayRes int classNamesId, @ArrayRes int titleResIds, @ArrayRes int titleKeysId, @ArrayRes int idKeysId) {
        TypedArray classNames = context.getResources().obtainTypedArray(classNamesId);
        TypedArray titles = context.getResources().obtainTypedArray(titleResIds);
        TypedArray titleKeys = context.getResources().obtainTypedArray(titleKeysId);
        TypedArray idKeys = context.getResources().obtainTypedArray(idKeysId);
        ArrayList<TabRegistry.TabEntry> out = new ArrayList();

        // The count comes from the class-name array, so the title, title-key and id-key arrays
        // must each hold at least that many entries at matching indexes. A missing title resource
        // yields 0.
        for(int i=0; i < classNames.length(); ++i) {
            out.add(new TabRegistry.TabEntry(classNames.getString(i), titles.getResourceId(i, 0), titleKeys.getString(i), idKeys.getString(i)));
        }

        // Each `TypedArray` must be recycled after use, and all values are copied into entries
        // first.
        classNames.recycle();
        titles.recycle();
        titleKeys.recycle();
        idKeys.recycle();
        return out;
    }

    public F create(int position) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        Fragment fragment = (Fragment)this.fragments.get(position);
        if (fragment == null) {
            // The fragment is built by reflection, so the named class must have a public
            // no-argument constructor. Later calls for the same position return the cached
            // instance.
            fragment = (Fragment) Class.forName(this.classNames.get(position)).newInstance();
            this.fragments.put(position, (F) fragment);
        }

        return (F) fragment;
    }

    public F getCached(int position) {
        return fragments.get(position);
    }

    public int getCount() {
        return this.classNames.size();
    }

    public int indexOf(String contentId) {
        Integer position = (Integer)this.titleIndex.get(contentId);
        // Title keys win over id keys. If "news" is the title key of tab 0 and the id key of tab
        // 2, the result is 0.
        return position != null ? position : (Integer)this.idIndex.get(contentId);
    }

    public void addEntry(TabEntry entry, int position) {
        // The lists are appended rather than set at `position`. `position` must therefore equal
        // the current list size, or the titles and class names drift from the index maps. A
        // repeated key overwrites the earlier position.
        this.classNames.add(entry.className);
        this.titleIndex.put(entry.titleKey, position);
        this.idIndex.put(entry.idKey, position);
        this.titles.add(Dictionary.getInstance().getString(entry.titleResId));
    }

    public Collection<F> getFragments() {
        return fragments.values();
    }

    public static class TabEntry {
        public String className;
        public int titleResId;
        public String titleKey;
        public String idKey;

        public TabEntry(String className, int titleResId, String titleKey, String idKey) {
            this.className = className;
            this.titleResId = titleResId;
            this.titleKey = titleKey;
            this.idKey = idKey;
        }
    }
}
