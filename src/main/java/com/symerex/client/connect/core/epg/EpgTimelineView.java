/*
 * Draws the time ruler of a program guide: a horizontal RecyclerView of half-hour slots labelled
 * with clock times, a date label, and a marker at the current server time. bind stores the shared
 * EpgTimeUtils and builds the day labels. inflate then installs the layout manager and an adapter
 * built on that state, so bind must run before inflate. scrollTo aligns the ruler with a
 * timestamp, moves the live marker and pads labels that are partly scrolled off.
 * showFocusedProgram updates the date label when the date is not fixed.
 */
package com.symerex.client.connect.core.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.util.DeviceType;

import app.base.AppStrings;
import app.base.LayoutIds;
import app.base.ResIds;
import app.analytics.RemoteLogHub;
import app.content.TimeFormatter;
import app.content.dictionary.Dictionary;
import d.a.a.a.b.epg.EpgHost;
import d.a.a.a.b.epg.EpgTimeUtils;
import d.a.a.a.b.epg.ProgramItem;
import d.a.a.a.b.epg.TimeAreaView;
import app.subscribe.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EpgTimelineView extends RelativeLayout implements TimeAreaView {

    public static final String TAG = EpgTimelineView.class.getSimpleName();

    /**
     * Holds the label of one half-hour slot; adjustItemPadding changes the left padding of
     * timeText.
     */
    public class TimelineViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;

        public TimelineViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(ResIds.time_text);
            TextView debugDateView = itemView.findViewById(ResIds.debug_date);
        }
    }

    public RecyclerView timeline;
    public TextView currentDate;
    public ImageView liveIndicator;

    /**
     * Indexed by whole days after baseTime; index 0 holds an empty string, so the current day
     * shows no date text.
     */
    public List<String> timeLabels = new ArrayList<>();
    /**
     * Start of the server day in milliseconds, taken once when the view is constructed.
     */
    public final long baseTime = TimeUtil.serverDayStartMillis();
    /**
     * A single Calendar shared by every onBindViewHolder call, so each bind overwrites it.
     */
    public Calendar calendar = Calendar.getInstance();

    public EpgTimeUtils state;

    public EpgTimelineView(Context context) {
        super(context);
        initViews();
    }

    public EpgTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EpgTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public void bind(EpgHost dataSource, EpgTimeUtils state) {
        this.state = state;
        long time = TimeUtil.serverNowMillis();
        timeLabels.add("");
        // Indices 1 to 8 hold labels for now plus one to eight whole days.
        for (int i = 1; i < 9; i++) {
            long day = 24 * 60 * 60 * 1000L * i + time;
            timeLabels.add(TimeFormatter.formatRelativeDay(day));
        }
    }

    public final void updateDateLabel(long time) {
        TextView textView = currentDate;
        String str;
        // The caller passes seconds; the rest of the method works in milliseconds.
        time *= 1000;
        // Times before baseTime clamp to day 0. For example, 30 hours after baseTime gives
        // 108000000 / 86400000 = 1, which selects timeLabels[1].
        int day = Math.max((int) (time - baseTime) / 86400000, 0);
        if (day < timeLabels.size()) {
            str = timeLabels.get(day);
        } else {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.WARN, "Display time out of predefined scope, time: " + time, new Object[0]);
            str = TimeFormatter.formatRelativeDay(time);
        }
        // Text is set only when it changes, so repeated calls with the same day leave the view
        // alone.
        if (!textView.getText().toString().equals(str)) {
            textView.setText(str);
        }
    }

    @Override
    public void refresh() {
        timeline.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void refreshTimeArea() {
        long now = TimeUtil.serverNowSeconds();
        // Times are in seconds; the marker shows only while server now lies inside the visible
        // window.
        if (state.viewStart <= now && now <= state.getEndTime()) {
            long deltaTime = now - state.viewStart;
            int pos = (int) (state.pixelsPerSpan * deltaTime);
            ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) liveIndicator.getLayoutParams();
            // Centers the marker on the computed x. For example, pixelsPerSpan 0.1 and 900 s into
            // the view gives 90 px; with a 20 px marker the left margin is 80.
            layoutParams.leftMargin = pos - (liveIndicator.getMeasuredWidth() / 2);
            liveIndicator.setLayoutParams(layoutParams);
            liveIndicator.setVisibility(TextView.VISIBLE);
        } else {
            liveIndicator.setVisibility(TextView.INVISIBLE);
        }
    }


    /**
     * Keeps the label of a slot that starts left of the visible edge readable. A child with left
     * -40 gets 40 px of left padding, and children fully inside get 0. This runs only when
     * state.padTimeLabels is set.
     */
    public final void adjustItemPadding() {
        for (int i = 0; i < timeline.getChildCount(); i++) {
            View view = timeline.getChildAt(i);
            TimelineViewHolder holder = (TimelineViewHolder) timeline.findContainingViewHolder(view);
            if (holder != null && state.padTimeLabels) {
                int padding = holder.timeText.getPaddingLeft();
                int newPadding = (holder.itemView.getLeft() < 0) ? -1 * holder.itemView.getLeft() : 0;
                if (newPadding != padding) {
                    holder.timeText.setPadding(newPadding, 0, 0, 0);
                }
            }
        }
    }

    public final void initViews() {
        inflate(getContext(), LayoutIds.epg_timeline_view, this);
        timeline = findViewById(ResIds.timeline);
        currentDate = findViewById(ResIds.current_date);
        liveIndicator = findViewById(ResIds.live_indicator);
        timeline.setFocusable(false);
        // Descendants are hidden from accessibility on every device except FIRE_TV.
        if (AppManager.getDeviceType() != DeviceType.FIRE_TV) {
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    @Override
    public void inflate(LayoutInflater inflater) {
        // Needs state from bind, since the adapter and refreshTimeArea both read it.
        timeline.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        timeline.setAdapter(new TimelineAdapter(getContext(), state));
        refreshTimeArea();
    }

    @Override
    public void showFocusedProgram(ProgramItem programItem) {
        if (!state.fixedDate) {
            // start_time is passed as seconds, matching what updateDateLabel expects.
            updateDateLabel(programItem.program.start_time);
        }
    }

    public class TimelineAdapter extends RecyclerView.Adapter {
        public final EpgTimeUtils state;
        public final SimpleDateFormat hourFormat;
        public final SimpleDateFormat hourMinuteFormat;
        public final LayoutInflater inflater;

        public TimelineAdapter(Context context, EpgTimeUtils state) {
            this.state = state;
            // Whole hours use "h a"; any other minute uses "h:m a", where minutes are not
            // zero-padded.
            hourFormat = new SimpleDateFormat("h a");
            hourMinuteFormat = new SimpleDateFormat("h:m a");
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder aHolder, int index) {
            TimelineViewHolder holder = (TimelineViewHolder) aHolder;
            TextView txt = holder.timeText;

            // each item covers a half-hour (1800 s) slot
            long time = (state.minTime + index * 1800L) * 1000L;
            long now = TimeUtil.serverNowMillis();
            // The slot containing server now shows the on-now text instead of a clock time.
            boolean onNow = time <= now && now < time + 1800000L;
            if (onNow) {
                txt.setText(Dictionary.getInstance().getString(AppStrings.on_now_text));
            } else {
                calendar.setTimeInMillis(time);
                int minute = calendar.get(Calendar.MINUTE);
                SimpleDateFormat formatter = minute > 0 ? hourMinuteFormat : hourFormat;
                txt.setText(formatter.format(calendar.getTime()));
                // Only on FIRE_TV with accessibility enabled is the label exposed to
                // accessibility, without focus, and given a content description.
                if (AppManager.coreManager.getAccessibilityHelper().isEnabled() && AppManager.getDeviceType() == DeviceType.FIRE_TV) {
                    txt.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                    txt.setFocusable(false);
                    txt.setContentDescription(Dictionary.getInstance().getString(AppStrings.accessibility_on));
                }
            }

            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // Each slot is 1800 / spanPerPixel pixels wide; spanPerPixel 6 gives 300 px.
            params.width = (int) (1800L / state.spanPerPixel);
            holder.itemView.setLayoutParams(params);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(LayoutIds.epg_time_item, parent, false);
            return new TimelineViewHolder(view);
        }

        @Override
        public int getItemCount() {
            float duration = state.viewSpan;
            // Float division rounded up, so a partial slot still gets an item: viewSpan 7200 gives
            // 4 and 7300 gives 5.
            return (int) Math.ceil(duration / 1800L);
        }
    }

    @Override
    public void scrollTo(long timestampSec) {
        // timeline items are half-hour (1800 s) slots
        int itemIndex = (int) ((timestampSec - state.minTime) / 1800L);
        // The offset comes from the absolute timestamp modulo 1800. For example, minTime + 4500
        // with minTime on a half-hour gives item 2 and 900 s, so the offset is -900 *
        // pixelsPerSpan.
        int secondsIntoSlot = (int) (timestampSec % 1800L);
        ((LinearLayoutManager) timeline.getLayoutManager()).scrollToPositionWithOffset(itemIndex, -(int) (secondsIntoSlot * state.pixelsPerSpan));
        refreshTimeArea();
        // Posted so that it runs after the scroll has laid out the children, when getLeft reflects
        // their new positions.
        post(this::adjustItemPadding);
        // With a fixed date, scrolling drives the date label; otherwise showFocusedProgram does.
        if (state.fixedDate) {
            updateDateLabel(timestampSec);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every touch is intercepted from the children and then consumed below, so touch input
        // neither scrolls the ruler nor reaches its items.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
