package com.symerex.client.connect.core.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadro.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.rest.data.ProgramData;

import app.subscribe.TimeUtil;
import app.ui.inline.InlineListener;
import app.ui.inline.InlinePresenter;
import app.ui.inline.InlineView;
import d.a.a.a.b.epg.ChannelBlock;
import d.a.a.a.b.epg.EpgChannelAdapter;
import d.a.a.a.b.epg.EpgFocusAdapter;
import d.a.a.a.b.epg.EpgFragment;
import d.a.a.a.b.epg.EpgGridView;
import d.a.a.a.b.epg.EpgHost;
import d.a.a.a.b.epg.EpgStyles;
import d.a.a.a.b.epg.EpgTimeUtils;
import d.a.a.a.b.epg.EpgUtils;
import d.a.a.a.b.epg.ProgramItem;
import d.a.a.a.b.epg.ProgramRowAdapter;
import d.a.a.a.b.epg.ViewportInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The program grid: a vertical list of channel rows, each a horizontal list of program cells. All
 * rows follow the shared time state (timeUtils). On TV a selected program opens the inline view
 * under its row; off TV a click selects the program.
 */
public class EpgContentView extends RecyclerView implements EpgGridView, InlineListener {
    public EpgHost host;
    public EpgTimeUtils timeUtils;
    public EpgFocusAdapter channelAdapter;
    public final FocusHelper focusHelper = new FocusHelper();
    public InlinePresenter inlinePresenter;
    /**
     * Time of the last intercepted key, in ms; closer keys count as a held key.
     */
    public long lastInputTime;
    /**
     * Time in seconds used to pick the program when focus moves to another row.
     */
    public long focusTime;
    public String focusedChannelId;
    public boolean loading;

    /**
     * Tracks the focused program cell and whether the grid may take key focus at all.
     */
    public class FocusHelper {
        public View focusedView;

        public void setFocusEnabled(boolean enabled) {
            setDescendantFocusability(enabled ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
        }

        public void bind(View child, ProgramItem item, String channelId) {
            focusedView = child;
            if (inlinePresenter != null) {
                inlinePresenter.updateInline(child, item, channelId);
            }
        }
    }

    public EpgContentView(Context context) {
        super(context);
    }

    public EpgContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpgContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bind(EpgHost host, EpgTimeUtils viewport) {
        this.host = host;
        this.timeUtils = viewport;
    }

    /**
     * bind must have run first: the channel adapter reads the time state.
     */
    @Override
    public void inflate(LayoutInflater inflater) {
        setItemAnimator(null);
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        channelAdapter = new EpgFocusAdapter(this);
        setAdapter(channelAdapter);
    }

    /**
     * Rebinds the visible cells, so airing state and title padding follow the clock.
     */
    @Override
    public void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            bindRow(((EpgChannelAdapter.ChannelViewHolder) getChildViewHolder(getChildAt(i))).programRow);
        }
    }

    /**
     * Rows on screen scroll now; rows bound later scroll after their first layout.
     */
    @Override
    public void scrollTo(long time) {
        for (int i = 0; i < getChildCount(); i++) {
            ((EpgChannelAdapter.ChannelViewHolder) getChildViewHolder(getChildAt(i))).programRow.scrollToTime(time);
        }
        refresh();
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        RowRecyclerView row = ((EpgChannelAdapter.ChannelViewHolder) getChildViewHolder(child)).programRow;
        if (row.getLayoutManager() instanceof EpgFocusAdapter.EpgRowLayoutManager) {
            ((EpgFocusAdapter.EpgRowLayoutManager) row.getLayoutManager()).pendingScroll = true;
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // The viewport is reported once a vertical scroll settles.
        if (state == SCROLL_STATE_IDLE && host != null) {
            ((EpgFragment) host).onViewportChanged(getViewport());
        }
    }

    public void bindRow(RowRecyclerView row) {
        for (int i = 0; i < row.getChildCount(); i++) {
            ProgramRowAdapter.ProgramViewHolder holder = (ProgramRowAdapter.ProgramViewHolder) row.getChildViewHolder(row.getChildAt(i));
            if (holder != null && holder.item != null) {
                bindProgram(holder.itemView, holder.item);
            }
        }
    }

    /**
     * Title, colour (future programs differ) and, where enabled, left padding that keeps the title
     * of a program cut by the row's left edge readable.
     */
    @Override
    public void bindProgram(View view, final ProgramItem programItem) {
        ProgramData program = programItem.program;
        TextView title = view.findViewById(R.id.program_name);
        title.setText(program.name);
        title.setTextColor(program.start_time > TimeUtil.serverNowSeconds()
            ? EpgStyles.INSTANCE.getProgramFutureTextColor() : EpgStyles.INSTANCE.getProgramTextColor());
        int padding = EpgStyles.INSTANCE.getProgramLeftPadding();
        if (timeUtils.padProgramTitles && view.getLeft() < 0) {
            padding -= view.getLeft();
        }
        title.setPadding(padding, title.getPaddingTop(), title.getPaddingRight(), title.getPaddingBottom());
        view.setContentDescription(program.name);
        view.setOnClickListener(v -> onProgramClicked(v, programItem));
    }

    public void onProgramClicked(View cell, ProgramItem programItem) {
        EpgFragment fragment = (EpgFragment) host;
        EpgChannelAdapter.ChannelViewHolder row = (EpgChannelAdapter.ChannelViewHolder) findContainingViewHolder(cell);
        if (AppManager.isTv() && fragment.rowHelper != null && row != null) {
            if (inlinePresenter == null) {
                inlinePresenter = new InlinePresenter(fragment.rowHelper, this);
            }
            inlinePresenter.showInline(row.inlineView, cell, programItem, row.channel.id);
        } else if (fragment.listener != null) {
            fragment.listener.onProgramSelected(programItem);
        }
    }

    /**
     * Focus moved to a program: the fragment, its time header and its listener follow it.
     */
    public void updateFocus(ProgramItem programItem, String channelId) {
        EpgFragment fragment = (EpgFragment) host;
        fragment.focusedContent = programItem;
        fragment.timeArea.showFocusedProgram(programItem);
        if (fragment.listener != null) {
            fragment.listener.onProgramSelected(programItem);
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        timeUtils.needsRefresh = loading;
    }

    public void scrollByRows(int rows) {
        View first = getChildAt(0);
        if (first != null) {
            scrollBy(0, rows * first.getHeight());
        }
    }

    public void pageUp() {
        scrollByRows(-Math.max(1, getChildCount() - 1));
        post(() -> focusRow(getChildAdapterPosition(getChildAt(0))));
    }

    public void pageDown() {
        scrollByRows(Math.max(1, getChildCount() - 1));
        post(() -> focusRow(getChildAdapterPosition(getChildAt(getChildCount() - 1))));
    }

    public boolean isSelectionActive() {
        return inlinePresenter != null && inlinePresenter.isViewVisible();
    }

    public void clearSelection() {
        if (inlinePresenter != null) {
            inlinePresenter.hideInline(true);
        }
    }

    @Override
    public void onShow(InlineView inlineView) {
        timeUtils.childrenSelected = true;
        EpgChannelAdapter.ChannelViewHolder row = (EpgChannelAdapter.ChannelViewHolder) findContainingViewHolder(inlineView.getView());
        if (row != null) {
            smoothScrollToPosition(row.getAdapterPosition());
        }
    }

    @Override
    public void onHide(InlineView inlineView) {
        timeUtils.childrenSelected = false;
    }

    @Override
    public void applyDiff(Map<String, EpgUtils.DataDiff> map) {
        for (Map.Entry<String, EpgUtils.DataDiff> entry : map.entrySet()) {
            ProgramRowAdapter row = channelAdapter.rowAdapters.get(entry.getKey());
            if (row != null && entry.getValue() != null) {
                row.applyDiff(entry.getValue());
            }
        }
        if (loading) {
            setLoading(false);
        }
    }

    /**
     * Drops the cached row adapters, so every row binds its programs again.
     */
    @Override
    public void clearRows() {
        channelAdapter.rowAdapters.clear();
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Closes the inline selection of the previous rows after a reload.
     */
    @Override
    public void hideGrid() {
        if (inlinePresenter != null) {
            inlinePresenter.hideInline(false);
        }
    }

    @Override
    public boolean hasPendingLoad() {
        return loading;
    }

    /**
     * True while the grid is on screen with rows and its layout is running.
     */
    @Override
    public boolean isBusy() {
        return getVisibility() == VISIBLE && !isLayoutSuppressed() && !isEmpty();
    }

    @Override
    public boolean isEmpty() {
        return channelAdapter == null || channelAdapter.channels.isEmpty();
    }

    @Override
    public void pauseLayout() {
        suppressLayout(true);
    }

    @Override
    public void recycle() {
        getRecycledViewPool().clear();
        channelAdapter.sharedPool.clear();
    }

    @Override
    public void release() {
        hideGrid();
        setAdapter(null);
    }

    @Override
    public void resetLayout() {
        suppressLayout(false);
        scrollTo(timeUtils.viewStart);
    }

    @Override
    public void setChannelFocus(String channelId, boolean isSmoothScroll) {
        List<ChannelBlock> channels = channelAdapter.channels;
        int index = -1;
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getChannelId().equals(channelId)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        // On an endless list the channel is taken from the middle lap, so both directions wrap.
        int position = channelAdapter.getItemCount() == Integer.MAX_VALUE
            ? (Integer.MAX_VALUE / 2) - ((Integer.MAX_VALUE / 2) % channels.size()) + index : index;
        focusedChannelId = channelId;
        if (isSmoothScroll) {
            smoothScrollToPosition(position);
        } else {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
        post(() -> focusRow(position));
    }

    /**
     * On TV, focuses the program of the row airing at focusTime (never earlier than now), or the
     * row's first cell.
     */
    public void focusRow(int position) {
        EpgChannelAdapter.ChannelViewHolder row = (EpgChannelAdapter.ChannelViewHolder) findViewHolderForAdapterPosition(position);
        if (!AppManager.isTv() || row == null || row.programRow.getChildCount() == 0) {
            return;
        }
        long time = Math.max(focusTime, TimeUtil.serverNowSeconds());
        for (int i = 0; i < row.programRow.getChildCount(); i++) {
            View cell = row.programRow.getChildAt(i);
            ProgramRowAdapter.ProgramViewHolder holder = (ProgramRowAdapter.ProgramViewHolder) row.programRow.getChildViewHolder(cell);
            if (holder != null && holder.item != null
                && holder.item.program.start_time <= time && time < holder.item.program.end_time) {
                cell.requestFocus();
                return;
            }
        }
        row.programRow.getChildAt(0).requestFocus();
    }

    @Override
    public void setRows(List<ChannelBlock> list) {
        channelAdapter.channels = list;
        channelAdapter.rowAdapters.clear();
        channelAdapter.notifyDataSetChanged();
        setVisibility(VISIBLE);
    }

    @Override
    public void startLayout() {
        suppressLayout(false);
    }

    @Override
    public void resumeLayout() {
        suppressLayout(false);
    }

    /**
     * Channels of the rows on screen and the visible time window.
     */
    @Override
    public ViewportInfo getViewport() {
        List<String> channelIds = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            EpgChannelAdapter.ChannelViewHolder row = (EpgChannelAdapter.ChannelViewHolder) getChildViewHolder(getChildAt(i));
            if (row != null && row.channel != null) {
                channelIds.add(row.channel.id);
            }
        }
        return new ViewportInfo(channelIds, timeUtils.viewStart, timeUtils.viewSpan);
    }
}
