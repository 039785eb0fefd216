package app.ui.details;

import com.symerex.client.connect.core.AppManager;

import r.m.s.o0;
import r.m.s.t0;

/**
 * Presenter that makes item views focusable when the app manager's
 * tablet check is set.
 */
public class FocusablePresenter extends t0 {

    /**
     * The fragment argument is not used; only the zoom and dimming values reach the base
     * presenter.
     */
    public FocusablePresenter(ContentListFragment fragment,
                              int focusZoom,
                              boolean useFocusDimming) {
        super(focusZoom, useFocusDimming);
    }

    /**
     * Only tablets force item views focusable; elsewhere the view keeps whatever focusability the
     * base presenter gave it.
     */
    @Override
    public void a(o0.a viewHolder, Object item) {
        super.a(viewHolder, item);
        if (AppManager.coreManager.isTablet().get()) {
            viewHolder.view.setFocusable(true);
        }
    }
}
