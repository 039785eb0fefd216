/*
 * Row header presenter on Leanback's stock row-header layout that, on tablets only, makes each
 * bound header view focusable after the default binding.
 */
package app.recording;

import com.symerex.client.connect.core.AppManager;

import androidx.leanback.R;
import androidx.leanback.widget.RowHeaderPresenter;

public class RecordingHeaderPresenter extends RowHeaderPresenter {

    public RecordingHeaderPresenter(ManageRecordingsFragment fragment) {
        super(R.layout.lb_row_header);
    }

    @Override
    public void onBindViewHolder(androidx.leanback.widget.Presenter.ViewHolder holder, Object item) {
        super.onBindViewHolder(holder, item);
        if (AppManager.isTablet()) {
            holder.view.setFocusable(true);
        }
    }
}
