package app.base;

import app.alert.BaseAlert;

/**
 * Implemented by BaseActivity, which routes alerts and refreshes to the screen.
 */
public interface ScreenView {
    /** handle alert message using current screen implementation */
    void onAlert(BaseAlert msg);

    /** handle refresh action using current implementation */
    void onRefreshAction(String refreshAction);

    /** log users interaction */
    void logScreenView();
}
