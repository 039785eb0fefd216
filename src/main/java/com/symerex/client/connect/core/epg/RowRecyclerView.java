package com.symerex.client.connect.core.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.rest.data.ProgramData;

import d.a.a.a.b.epg.EpgTimeUtils;
import d.a.a.a.b.epg.ProgramItem;
import d.a.a.a.b.epg.ProgramRowAdapter;

import java.util.Iterator;

/**
 * 
 * An EPG row (channel) of programs
 * 
 */
public class RowRecyclerView extends RecyclerView {
    // Timeline instance
    public EpgTimeUtils timeline;
    /**
     * Constructor
     */
    public RowRecyclerView(Context context) {
        super(context);
        // With no item animator, adapter changes appear at once instead of animating in or out.
        setItemAnimator(null);

    }

    public RowRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setItemAnimator(null);
    }

    public RowRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setItemAnimator(null);
    }

    /**
     * Makes tvguide scroll to a desired time
     * 
     * @param time
     *            the target time in milliseconds
     */
    public void scrollToTime(long time) {
        // With nothing laid out, there is no first program to measure from, so the call does
        // nothing.
        if (getChildCount() == 0) {
            return;
        }

        View firstView = getChildAt(0);
        // The scroll is measured from the first visible child, not from adapter position 0.
        long startTime = ((ProgramRowAdapter.ProgramViewHolder) getChildViewHolder(firstView)).item.program.start_time;
        // A program that began before timeline.minTime is measured from minTime instead.
        startTime = Math.max(startTime, timeline.minTime);
        // Converts the first child's left edge to time and finds the distance to the target. For
        // example, left = -120, scale = 60000, span = 240 gives round(-120 * 60000 / 240) =
        // -30000, so the edge sits at startTime + 30000 and newOffset = time - (startTime +
        // 30000).
        int newOffset = (int) (time - (startTime - Math.round((float) (firstView.getLeft() * timeline.viewSpan)
                / timeline.pixelWidth)));
        // oldOffset holds the pixel distance passed to scrollBy. Zero means the row is already
        // aligned and no scroll happens.
        int oldOffset = timeline.toPixels(newOffset);
        if (oldOffset != 0) {
            scrollBy(oldOffset, 0);
        }

        // Any scroll of the row clears the selection on its visible programs.
        if (timeline.childrenSelected) {
            setChildrenSelected(false);
        }
    }

    /**
     * Take the guide back to current time. Scrolls the first program in this view.
     *
     */
    public void scrollToNow() {
        long now = app.subscribe.TimeUtil.serverNowSeconds();
        long targetStartTime;
        //iterate over all the programs in this row and find out the position of the Program which is to be shown on
        //top left of the grid.
        //this position will be used to scroll current list to that item.
        ProgramRowAdapter adapter = (ProgramRowAdapter) getAdapter();
        Iterator<ProgramItem> iterator = adapter.items.iterator();
        int position = 0;
        // Finds the first program whose half-open range [start_time, end_time) contains now. If
        // none matches, position becomes -1 and targetStartTime becomes 0.
        while (true) {
            if (!iterator.hasNext()) {
                position = -1;
                break;
            }

            ProgramData program = iterator.next().program;
            if (program.start_time <= now && now < program.end_time) {
                break;
            }
            position += 1;
        }
        if (position >= 0 && position < adapter.getItemCount() ) {
            targetStartTime = adapter.items.get(position).program.start_time; //set the target start time
        }
        else {
            targetStartTime = 0;
        }
        // The offset is the pixel form of (start time, clamped to minTime, minus now), so now
        // lands at the row's left edge.
        int targetPixelOffset = timeline.toPixels(Math.max(targetStartTime, timeline.minTime) - now);
        LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
        lm.scrollToPositionWithOffset(position, targetPixelOffset);
    }

    public void setChildrenSelected(boolean selected){
        for(int i = 0; i < getChildCount(); i++){
            ProgramRowAdapter.ProgramViewHolder holder = (ProgramRowAdapter.ProgramViewHolder) getChildViewHolder(getChildAt(i));
            // Children without a view holder are skipped.
            if (holder != null) {
                holder.setSelected(selected);
            }
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        // The stack is only walked while TalkBack is on and the device is not a Fire TV. A scroll
        // is dropped when any frame's method name equals performAccessibilityActionInternal,
        // whatever its class.
        if (AppManager.instance.getAccessibilityHelper().isTalkbackEnabled() && AppManager.getDeviceType() != DeviceType.FIRE_TV) {
            // Ignore scrolls triggered by accessibility actions
            boolean fromAccessibilityAction = false;
            for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
                if ("performAccessibilityActionInternal".equals(element.getMethodName())) {
                    fromAccessibilityAction = true;
                    break;
                }
            }
            if (fromAccessibilityAction) {
                return;
            }
        }

        super.scrollBy(x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent touchEvent) {
        // Never intercepts, so touches always go to the program views first.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchEvent) {
        // MOVE events are consumed without scrolling, so the row cannot be dragged by touch. A
        // null event goes to RecyclerView.
        if (touchEvent != null && touchEvent.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        // For other MotionEvent, let it do its job
        return super.onTouchEvent(touchEvent);
    }



}
