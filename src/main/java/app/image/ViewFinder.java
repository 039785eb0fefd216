/*
 * Looks up framework views inside a SearchView by resource name, resolving the name to an android
 * id first.
 */
package app.image;

import android.content.res.Resources;
import android.util.SparseArray;
import android.view.View;
import android.widget.SearchView;

/**
 * Finds framework views inside a SearchView by their android:id name.
 */
public final class ViewFinder {
  public final SearchView searchView;
  public final SparseArray<View> views;

  public ViewFinder(SearchView searchView) {
    this.searchView = searchView;
    views = new SparseArray<>();
  }

  public <T extends View> T findViewByName(String viewName) {
    final Resources resources = searchView.getContext().getResources();

    final int id = resources.getIdentifier("android:id/" + viewName, null, null);
    // getIdentifier returns 0 for an unknown name, so the method returns null instead of
    // searching.
    if (id == 0) {
      return null;
    }

    View cached = views.get(id);

    if (cached == null) {
      cached = searchView.findViewById(id);
    }
    // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException at
    // the caller's assignment.
    return (T) cached;
  }

}
