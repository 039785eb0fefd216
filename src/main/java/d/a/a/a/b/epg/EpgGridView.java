/*
 * Contract for the guide grid on top of EpgDataView. It takes channel rows and program diffs,
 * manages channel focus, selection, paging and layout pausing, and reports its visible window as a
 * ViewportInfo that drives program loading.
 */
package d.a.a.a.b.epg;

import android.view.View;

import java.util.List;
import java.util.Map;

public interface EpgGridView extends EpgDataView {
    void applyDiff(Map<String, EpgUtils.DataDiff> map);

    void bindProgram(View view, ProgramItem programItem);

    void clearRows();

    void hideGrid();

    boolean hasPendingLoad();

    boolean isBusy();

    boolean isEmpty();

    void pauseLayout();

    void recycle();

    void release();

    void resetLayout();

    void setChannelFocus(String channelId, boolean isSmoothScroll);

    void setRows(List<ChannelBlock> list);

    void startLayout();

    void resumeLayout();

    ViewportInfo getViewport();

    boolean isSelectionActive();

    void clearSelection();

    void pageUp();

    void pageDown();
}
