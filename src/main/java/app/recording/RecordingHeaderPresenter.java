package app.recording;

import com.symerex.client.connect.core.AppManager;

import r.m.h;
import r.m.s.t0;

public class RecordingHeaderPresenter extends t0 {

    public RecordingHeaderPresenter(ManageRecordingsFragment fragment) {
        super(h.lb_row_header);
    }

    @Override
    public void a(r.m.s.o0.a holder, Object item) {
        super.a(holder, item);
        if (AppManager.instance.isTablet().isEnabled()) {
            holder.a_5.setFocusable(true);
        }
    }
}
