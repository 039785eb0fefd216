/*
 * Row header presenter that passes the focus zoom and dimming settings to its base class. When
 * AppManager.isTablet() is true, it makes each bound view focusable.
 */
package app.ui.details;

import com.symerex.client.connect.core.AppManager;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowHeaderPresenter;

/**
 * Presenter that makes item views focusable when the app manager's
 * tablet check is set.
 */
public class FocusablePresenter extends RowHeaderPresenter {

    public FocusablePresenter(ContentListFragment fragment,
                              int focusZoom,
                              boolean useFocusDimming) {
        super(focusZoom, useFocusDimming);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        super.onBindViewHolder(viewHolder, item);
        // When it is false, the view's focusability is left as the base presenter set it.
        if (AppManager.isTablet()) {
            viewHolder.view.setFocusable(true);
        }
    }
}
