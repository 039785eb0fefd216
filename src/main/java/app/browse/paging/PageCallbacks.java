/*
 * BrowseDataLoader posts these to the main thread, onShow before a page load and onHide
 * afterwards.
 */
package app.browse.paging;

public interface PageCallbacks {
    void onShow();
    void onHide();
}
