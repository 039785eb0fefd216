/*
 * adds key-driven focus movement to the channel adapter by giving each program row an
 * EpgRowLayoutManager. A focus search left or right stays inside a row and is pinned at its ends,
 * and left on the first program can instead hand off to channel selection. A search up or down
 * moves to the neighbouring channel row, scrolls the vertical list to keep a margin of rows, and
 * picks the program that covers the focus time. When a program view requests focus, the follow-up
 * is posted to the main handler, which scrolls the guide in time and records the focused channel,
 * program and focus time on the content view. focusDirection is the shared state: the latest focus
 * search writes it, and the next focus request reads it.
 */
package d.a.a.a.b.epg;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.epg.EpgContentView;
import com.symerex.client.connect.core.epg.RowRecyclerView;
import com.symerex.client.connect.core.util.DeviceType;

import app.subscribe.TimeUtil;
import app.ui.inline.InlineView;

public class EpgFocusAdapter extends EpgChannelAdapter {
    /**
     * the vertical channel list. The constructor also passes it to the superclass as the timeline
     * source and listener.
     */
    public final EpgContentView contentView;
    /**
     * holds the last direction seen by onInterceptFocusSearch, where 17, 33, 66 and 130 are
     * View.FOCUS_LEFT, FOCUS_UP, FOCUS_RIGHT and FOCUS_DOWN.
     */
    public int focusDirection;

    /**
     * a horizontal layout manager for one program row. It is an inner class so it can reach this
     * adapter's contentView, focusDirection and handler.
     */
    public class EpgRowLayoutManager extends LinearLayoutManager {
        public final View anchorView;
        /**
         * checked and cleared in onLayoutCompleted, so any requested scroll runs once, after a
         * layout has produced children.
         */
        public boolean pendingScroll;
        public final RowRecyclerView row;

        public EpgRowLayoutManager(ViewGroup parent, View anchor, RowRecyclerView rowView) {
            // 0 selects horizontal orientation, and false means not reversed.
            super(parent.getContext(), 0, false);
            this.anchorView = anchor;
            this.row = rowView;
        }

        @Override
        public View onInterceptFocusSearch(View focused, int direction) {
            View targetView;
            // records the direction before any other step, even when this method returns null and
            // default focus search takes over.
            EpgFocusAdapter.this.focusDirection = direction;
            EpgContentView parentView = EpgFocusAdapter.this.contentView;
            View anchor = this.anchorView;
            int anchorPos = parentView.getChildAdapterPosition(anchor);
            ChannelViewHolder parentHolder = (ChannelViewHolder) parentView.findViewHolderForAdapterPosition(anchorPos);
            // finds the channel row that owns this layout and the program holder of the focused
            // view. If either is missing, the method returns null.
            ProgramRowAdapter.ProgramViewHolder current = parentHolder != null ? (ProgramRowAdapter.ProgramViewHolder) parentHolder.programRow.findContainingViewHolder(focused) : null;
            if (current != null) {
                long now = TimeUtil.serverNowMillis();
                // key events closer than 100 ms apart count as a held key
                boolean rapid = now - parentView.lastInputTime < 100L;
                parentView.lastInputTime = now;
                targetView = null;
                if (direction != 17 && direction != 66) {
                    InlineView inline = parentHolder.inlineView;
                    // moving down while the inline panel is visible goes to that panel once it is
                    // ready. Until then, focus stays on the current program.
                    if (direction == 130 && inline.isVisible()) {
                        targetView = inline.isReady() ? inline.getView() : current.itemView;
                    } else {
                        int anchorIndex = anchorPos;
                        if (direction == 130) {
                            // the next row is capped at getItemCount() and the previous row at 0.
                            // At position 0, moving up leaves anchorIndex unchanged, so no
                            // vertical scroll happens.
                            anchorIndex = Math.min(parentView.channelAdapter.getItemCount(), anchorIndex + 1);
                        } else {
                            int prevPos = anchorIndex - 1;
                            anchorIndex = Math.max(0, prevPos);
                        }
                        if (anchorPos != anchorIndex) {
                            int childPos = parentView.getChildLayoutPosition(anchor);
                            if (direction == 130) {
                                int anchorBottom = parentView.channelAdapter.getItemCount();
                                childPos = Math.min(anchorBottom, childPos + 1);
                            } else if (direction == 33) {
                                childPos = Math.max(0, childPos - 1);
                            }
                            View firstChild = parentView.getChildAt(0);
                            int firstChildPos = parentView.getChildLayoutPosition(firstChild);
                            View lastChild = parentView.getChildAt(parentView.getChildCount() - 1);
                            int lastChildPos = parentView.getChildLayoutPosition(lastChild);
                            // keeps 2 rows of margin, or 1 when fewer than 4 rows are laid out.
                            // For example, with rows 10 to 17 laid out, the last allowed row is
                            // 15, so moving to 16 scrolls by 1 row.
                            int offsetAmount = parentView.getChildCount() >= 4 ? 2 : 1;
                            int lastVisibleHdPos = lastChildPos - offsetAmount;
                            if (childPos > lastVisibleHdPos) {
                                parentView.scrollByRows(childPos - lastVisibleHdPos);
                            } else if (childPos < firstChildPos + offsetAmount) {
                                // a partly hidden first row is first scrolled fully into view,
                                // then the list moves up by one row.
                                if (firstChild.getTop() < 0) {
                                    parentView.scrollBy(0, firstChild.getTop());
                                }
                                parentView.scrollByRows(-1);
                            }
                        }
                        ChannelViewHolder target = (ChannelViewHolder) parentView.findViewHolderForAdapterPosition(anchorIndex);
                        // if the target row is not laid out yet, the loop is skipped and null
                        // hands the search back to the default behaviour.
                        if (target != null && target.programRow.getChildCount() > 0) {
                            int childIndex = 0;
                            while (true) {
                                if (childIndex >= target.programRow.getChildCount()) {
                                    break;
                                }
                                RowRecyclerView rowRecycler = target.programRow;
                                View srcView = rowRecycler.getChildAt(childIndex);
                                ProgramRowAdapter.ProgramViewHolder row = (ProgramRowAdapter.ProgramViewHolder) rowRecycler.findContainingViewHolder(srcView);
                                long offsetMillis = TimeUtil.serverNowSeconds();
                                // the focus time is the later of the stored focusTime and the
                                // server time in seconds. For example, with focusTime 1000 and now
                                // 900, a program from 950 to 1100 matches, because its end bound
                                // is exclusive.
                                long offsetMillis2 = Math.max(parentView.focusTime, offsetMillis);
                                if (row == null || offsetMillis2 < row.item.program.start_time || offsetMillis2 >= row.item.program.end_time) {
                                    childIndex++;
                                } else {
                                    return row.itemView;
                                }
                            }
                        }
                    }
                } else {
                    int programPos = current.getAdapterPosition();
                    // left on the first program keeps focus in place. The hand-off runs only when
                    // the key is not held, so a key held down to scroll left does not trigger a
                    // channel selection.
                    if (direction == 17 && programPos == 0) {
                        if (!rapid) {
                            EpgFragment host = (EpgFragment) parentView.host;
                            if (AppManager.getDeviceType() != DeviceType.FIRE_TV) {
                                host.disableArrowFocus();
                                View hostView = host.getView();
                                if (hostView != null) {
                                    // 4 is View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS.
                                    hostView.setImportantForAccessibility(4);
                                }
                            }
                            EpgFragment.EpgChannelListener callback = host.listener;
                            if (callback != null) {
                                callback.onChannelSelected(parentHolder.channel);
                            }
                            parentView.focusHelper.setFocusEnabled(false);
                        }
                        targetView = current.itemView;
                    } else if (direction == 66 && programPos == parentHolder.programRow.getAdapter().getItemCount() - 1) {
                        targetView = current.itemView;
                    }
                }
            } else {
                targetView = null;
            }
            return targetView;
        }

        @Override
        public void onLayoutCompleted(RecyclerView.State state) {
            super.onLayoutCompleted(state);
            if (this.pendingScroll) {
                this.pendingScroll = false;
                // scrolls to the current view start only after the layout completes, then rebinds
                // the row and clears selection.
                this.row.scrollToTime(EpgFocusAdapter.this.contentView.timeUtils.viewStart);
                EpgFocusAdapter.this.contentView.bindRow(this.row);
                this.row.setChildrenSelected(false);
            }
        }

        @Override
        public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, final View child, View focused) {
            // requests that arrive during smooth scrolling or layout, or with no focused view, are
            // ignored. Otherwise the direction is captured now and the work is posted. Returning
            // true in every case suppresses RecyclerView's default scroll to the child.
            if (!isSmoothScrolling() && !parent.isComputingLayout() && focused != null) {
                final ProgramRowAdapter.ProgramViewHolder holder = (ProgramRowAdapter.ProgramViewHolder) parent.getChildViewHolder(child);
                final View anchor = this.anchorView;
                final int direction = EpgFocusAdapter.this.focusDirection;
                EpgFocusAdapter.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        EpgFocusAdapter.EpgRowLayoutManager.this.applyFocus(holder, direction, anchor, child);
                    }
                });
            }
            return true;
        }

        public void applyFocus(ProgramRowAdapter.ProgramViewHolder holder, int direction, View anchor, View child) {
            ProgramItem item = holder.item;
            // only left and right moves scroll the guide in time. Every move then records focus
            // below.
            if (direction == 17 || direction == 66) {
                EpgContentView contentRef2 = EpgFocusAdapter.this.contentView;
                long progStart = EpgFocusAdapter.this.contentView.timeUtils.viewStart;
                long progEnd = EpgFocusAdapter.this.contentView.timeUtils.getEndTime();
                // keep a 900 s margin between the focused program and the edges of the visible time window
                if (item.program.end_time + 900L > progEnd || item.program.start_time - 900L < progStart) {
                    if (item.program.duration > progEnd - progStart) {
                        // a program longer than the window is centred. For example, with a window
                        // from 3600 to 10800 (centre 7200), a program starting at 6000 and lasting
                        // 9000 has its centre at 10500, giving a scroll of 3300.
                        long progCenterOffset = item.program.start_time + (item.program.duration / 2) - ((progEnd + progStart) / 2);
                        ((EpgFragment) contentRef2.host).scrollByTime(progCenterOffset);
                    } else if (item.program.end_time <= progEnd && item.program.end_time + 900L >= progEnd) {
                        // a program ending in the last 900 s of the window is scrolled so its end
                        // sits 900 s before the edge. For example, an end of 10500 against a
                        // window end of 10800 gives 600.
                        long endOffset = (item.program.end_time + 900L) - progEnd;
                        long endOffset2 = endOffset / 1;
                        ((EpgFragment) contentRef2.host).scrollByTime(endOffset2);
                    } else if (AppManager.coreManager.getAccessibilityHelper().isEnabled() && item.program.start_time >= progStart && item.program.start_time - 900L <= progStart) {
                        // with accessibility enabled, a program starting in the first 900 s gives
                        // a negative offset, which scrolls back to leave 900 s before its start.
                        long startOffset = (item.program.start_time - 900L) - progStart;
                        ((EpgFragment) contentRef2.host).scrollByTime(startOffset);
                    } else {
                        boolean startsBefore = item.program.start_time < progStart;
                        boolean endsAfter = item.program.end_time > progEnd;
                        // a program that starts before and ends after the window is not scrolled.
                        // One that starts before and ends inside is aligned to the left edge, with
                        // a 900 s margin when accessibility is enabled.
                        if (!startsBefore || !endsAfter) {
                            if (!endsAfter) {
                                if (startsBefore) {
                                    long startOffset2 = item.program.start_time - (!AppManager.coreManager.getAccessibilityHelper().isEnabled() ? 0L : 900L);
                                    long startOffset3 = startOffset2 - progStart;
                                    ((EpgFragment) contentRef2.host).scrollByTime(startOffset3);
                                }
                            } else if (item.program.duration + 900L <= progEnd - progStart) {
                                long endOffset3 = item.program.end_time + 900L;
                                ((EpgFragment) contentRef2.host).scrollByTime(endOffset3 - progEnd);
                            } else {
                                long startOffset4 = item.program.start_time;
                                ((EpgFragment) contentRef2.host).scrollByTime(startOffset4 - progStart);
                            }
                        }
                    }
                }
                if (EpgFocusAdapter.this.contentView.timeUtils.needsRefresh) {
                    EpgFocusAdapter.this.contentView.setLoading(false);
                }
            }
            EpgContentView contentRef3 = EpgFocusAdapter.this.contentView;
            EpgFragment.EpgChannelListener callback = ((EpgFragment) contentRef3.host).listener;
            // focus is recorded only when there is no listener or the listener reports it is
            // active.
            if (callback == null || callback.isActive()) {
                ChannelViewHolder parentHolder = (ChannelViewHolder) contentRef3.findContainingViewHolder(anchor);
                if (parentHolder != null) {
                    contentRef3.focusedChannelId = parentHolder.channel.id;
                    contentRef3.updateFocus(item, contentRef3.focusedChannelId);
                    contentRef3.focusHelper.bind(child, item, contentRef3.focusedChannelId);
                    if (direction == 17 || direction == 66) {
                        contentRef3.focusTime = item.program.start_time;
                        long progStart2 = contentRef3.timeUtils.viewStart;
                        long progEnd2 = contentRef3.timeUtils.getEndTime();
                        if (contentRef3.focusTime < progStart2) {
                            // a program that started before the view start gets the midpoint of
                            // the visible part as its focus time. For example, with a view from
                            // 3600 to 10800 and a program from 0 to 5400, the focus time is 4500.
                            // Up and down moves then use this time to pick a program.
                            contentRef3.focusTime = (progStart2 + Math.min(progEnd2, item.program.end_time)) / 2;
                        }
                    }
                }
            }
        }
    }

    public EpgFocusAdapter(EpgContentView contentView) {
        // the content view supplies both the time utilities and the listener for the superclass.
        super(contentView.timeUtils, contentView);
        this.contentView = contentView;
    }
}
