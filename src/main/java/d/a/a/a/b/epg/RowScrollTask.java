/*
 * Runnable that, on non-TV devices, rebinds every item of the row's adapter, then on every device
 * scrolls the row to the current time.
 */
package d.a.a.a.b.epg;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.epg.RowRecyclerView;

public class RowScrollTask implements Runnable {
    public final RowRecyclerView rowView;

    public RowScrollTask(EpgChannelAdapter adapter, RowRecyclerView rowView) {
        this.rowView = rowView;
    }

    @Override
    public void run() {
        if (!AppManager.isTv()) {
            RecyclerView.Adapter adapter = this.rowView.getAdapter();
            // The range starts at 0 and spans the adapter's item count, so every bound item is
            // redrawn.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }
        this.rowView.scrollToNow();
    }
}
