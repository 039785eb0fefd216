/*
 * Screen contract that DataPresenter drives through loading, data, error and content states.
 */
package app.tiles;

public interface DataView<T> {

    void showLoading();
    void showData(T data);
    void showError(Throwable error);

    void hideLoading();
    void clear();
    void showContent();

    boolean isActive();
}
