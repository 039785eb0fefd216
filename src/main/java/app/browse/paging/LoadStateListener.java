/*
 * Start and end callbacks for a load.
 */
package app.browse.paging;

public interface LoadStateListener {
    void onLoadStart();

    void onLoadEnd();
}
