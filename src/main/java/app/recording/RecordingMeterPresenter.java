/*
 * Renders the manage-recordings header row: quota meter, record and schedule tabs, profile avatar
 * and settings icon. On bind, a fixed quota shows the meter, sized and tinted from
 * RecordingQuotaSummary and animated from zero to the used time. Otherwise the meter and its text
 * are hidden. focusedTab is presenter-level state shared by the tab focus listeners,
 * updateTabFocus and the accessibility focus listener; it decides which tab is highlighted and
 * where focus goes down. With accessibility enabled, bind also rewires focus so up and down moves
 * pass between the profile, meter text and tabs.
 */
package app.recording;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.rest.data.Profile;

import app.di.AppComponent;
import app.content.dictionary.Dictionary;
import app.profile.avatar.ProfileImageModel;
import app.recording.list.RecordingQuotaSummary;
import app.animation.DimenIds;
import app.animation.LayoutIds;
import app.animation.StringIds;
import app.animation.ViewIds;
import app.track.model.StringUtils;
import app.util.TextBuilders;

import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public class RecordingMeterPresenter extends RowPresenter {
    /**
     * Holds the used time from the previous bind of this presenter; it decides whether the next
     * bind animates the meter.
     */
    public long lastTimeUsed = 0;
    /**
     * Resolved when the presenter is constructed; AppManager.component must be a
     * RestClientComponent by then, or the cast fails.
     */
    public Dictionary meterSource = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary();
    /**
     * Starts at 0; the tab listeners set 1 for the record tab and 2 for the schedule tab. Every
     * value other than 2 is treated as the record tab.
     */
    public int focusedTab;

    @Override
    public void onBindRowViewHolder(RowPresenter.ViewHolder viewHolder, Object item) {
        RecordingMeterData row = (RecordingMeterData) item;
        // A null item casts without error, so it is caught here with a clear message instead of
        // failing later.
        if (row == null) {
            throw new IllegalStateException("No Recording Meter Row data provided.");
        }

        final TabSelector meter = row.meter;

        final RecordingMeterViewHolder viewholder = (RecordingMeterViewHolder) viewHolder;
        Context context = viewholder.view.getContext();
        RecordingQuotaSummary summary = meter.recordingMeterModel;
        
        if (!summary.isFixedQuota()) {
            viewholder.meterBar.setVisibility(View.GONE);
            viewholder.recordingTextLayout.setVisibility(View.GONE);
        } else {
            // Stretches the bar vertically by 2.5 times.
            viewholder.meterBar.setScaleY(2.5f);

            int fg = summary.getTextColor(context);
            String hoursTaken = summary.getHoursUsed();
            String hoursAvailable = summary.getHoursAllotted();
            // Max, tint and animation are set only when the summary reports an allotted time.
            // Without one, the bar keeps its previous max and progress.
            if (summary.hasAllottedTime(summary.recordingUsageSummary)) {
                viewholder.meterBar.setMax((int) summary.recordingUsageSummary.time_alloted);
                ColorStateList bg = ColorStateList.valueOf(fg);
                viewholder.meterBar.setProgressTintList(bg);

                // Runs from 0 to time_used. When time_used equals lastTimeUsed, the duration stays
                // at Animation's default of 0, so the bar jumps straight to the final value. For
                // example, a rebind with unchanged usage does not replay the 1500 ms fill.
                Animation meterProgress = new MeterProgressAnimation(viewholder.meterBar, 0,
                        summary.recordingUsageSummary.time_used);
                // Only animate when the used time has changed since the last bind
                if (summary.recordingUsageSummary.time_used!=lastTimeUsed) {
                    meterProgress.setDuration(1500);
                }

                viewholder.meterBar.startAnimation(meterProgress);
            }

            // Updated even when no allotted time exists, so the next comparison always uses the
            // latest usage.
            lastTimeUsed = summary.recordingUsageSummary.time_used;

            viewholder.hoursUsedLabel.setText(meterSource.format(StringIds.meter_unit_hours_used,
                    new Object[]{hoursTaken}));
            viewholder.hoursUsedLabel.setTextColor(fg);
            viewholder.hoursLabel.setText(meterSource.format(StringIds.meter_unit_hours, new Object[]{hoursAvailable}));

            // Screen readers get both hour strings in one description instead of the two separate
            // labels.
            viewholder.recordingTextLayout.setContentDescription(meterSource.format(
                    StringIds.accessibility_recording_meter, hoursTaken, hoursAvailable));
        }

        viewholder.recordTab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus matters: the tab records itself in focusedTab, tells the
                // TabSelector, then redraws both tabs as highlighted.
                if (hasFocus) {
                    focusedTab = 1;
                    meter.selectTab(1);
                    updateTabFocus(viewholder, true);
                }
            }
        });

        viewholder.scheduleTab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusedTab = 2;
                    meter.selectTab(2);
                    updateTabFocus(viewholder, true);
                }
            }
        });

        Profile profile = meter.profile;

        ProfileImageModel.displayAvatar(profile, viewholder.profileIcon);
        String res = meterSource.format(StringIds.accessibility_profile,
                ImmutableMap.of("{PROFILE_NAME}", profile.user_nick_name));
        CharSequence[] descriptionParts;
        descriptionParts = new CharSequence[2];
        descriptionParts[0]=res;
        descriptionParts[1]=meterSource.getString(StringIds.recordings_text);

        // The description joins the profile phrase and the recordings text.
        String contentDescriptionString = StringUtils.join(descriptionParts);
        viewholder.profileContainer.setContentDescription(contentDescriptionString);

        final RecordingCallback navigator = row.navigator;

        viewholder.settingsIcon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focusing settings removes the tab highlight but keeps focusedTab, so the
                    // last chosen tab can still be returned to.
                    updateTabFocus(viewholder, false);
                }
            }
        });

        viewholder.settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ManageRecordingsFragment.RecordingsRowListener)navigator).openSettings();
            }
        });

        // Draws the tabs as focused using whatever focusedTab holds from earlier binds.
        updateTabFocus(viewholder, true);

        if (AppManager.coreManager.getAccessibilityHelper().isEnabled()) {
            // The row itself stops taking focus so focus lands on its parts. Up from the record
            // tab goes to the profile. Up from the schedule tab goes to the meter text when it is
            // visible and to settings otherwise.
            viewholder.view.setFocusable(false);
            viewholder.recordTab.setNextFocusUpId(viewholder.profileContainer.getId());
            View settingsFocus = viewholder.settingsIcon;
            if (viewholder.recordingTextLayout.getVisibility() == View.VISIBLE) {
                settingsFocus = viewholder.recordingTextLayout;
            }

            viewholder.scheduleTab.setNextFocusUpId(settingsFocus.getId());
            viewholder.profileContainer.setFocusable(true);
            // The meter text is focusable only while the meter bar is visible, that is, for a
            // fixed quota.
            viewholder.recordingTextLayout.setFocusable(viewholder.meterBar.getVisibility() == View.VISIBLE);
            // Pointing up to themselves keeps focus on the profile and meter text when up is
            // pressed on them.
            viewholder.profileContainer.setNextFocusUpId(viewholder.profileContainer.getId());
            viewholder.recordingTextLayout.setNextFocusUpId(viewholder.recordingTextLayout.getId());
            View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    TextView viewToUpdate = viewholder.recordTab;
                    // Down from the profile or meter text goes to the schedule tab when focusedTab
                    // is 2, and to the record tab otherwise. It is recomputed on each focus
                    // change.
                    if (focusedTab==2) {
                        viewToUpdate = viewholder.scheduleTab;
                    }

                    v.setNextFocusDownId(viewToUpdate.getId());
                }
            };
            viewholder.profileContainer.setOnFocusChangeListener(listener);
            viewholder.recordingTextLayout.setOnFocusChangeListener(listener);
        }
    }

    @Override
    public RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        // Clears the header presenter each time a holder is made, so the row draws no header.
        setHeaderPresenter(null);
        LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View layout = inflater.inflate(LayoutIds.tv_recording_meter_presenter_layout, parent, false);
        // Width comes from the header width dimension and height fills the parent. Only the start
        // padding is replaced; the other three paddings are kept from the layout.
        float width = layout.getResources().getDimension(DimenIds.tv_manage_recordings_header_width);
        layout.setLayoutParams(new ViewGroup.LayoutParams((int) width, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setPadding((int) layout.getResources().getDimension(DimenIds.lb_browse_padding_start), layout.getPaddingTop(), layout.getPaddingRight(), layout.getPaddingBottom());
        return new RecordingMeterViewHolder(layout);
    }

    /**
     * Example: with focusedTab 2 and isFocused true, the schedule tab and its icon are selected
     * and the recorded icon is hidden; both tabs stay focusable. With isFocused false, nothing is
     * selected and only the schedule tab stays focusable. With focusedTab 1 and isFocused false,
     * only the record tab stays focusable and only the recorded icon shows.
     */
    public final void updateTabFocus(RecordingMeterViewHolder viewHolder, boolean isFocused) {
        boolean scheduleFocused = focusedTab==2;
        boolean highlightSchedule = scheduleFocused && isFocused;
        viewHolder.scheduleTab.setSelected(highlightSchedule);
        viewHolder.scheduledIcon.setVisibility(scheduleFocused ? View.VISIBLE : View.INVISIBLE);
        viewHolder.scheduledIcon.setSelected(highlightSchedule);

        boolean forceTabFocus = isFocused || scheduleFocused;
        viewHolder.scheduleTab.setFocusable(forceTabFocus);


        boolean highlightRecord = !scheduleFocused &&  isFocused;
        viewHolder.recordTab.setSelected(highlightRecord);
        boolean hideIcons = scheduleFocused;
        viewHolder.recordedIcon.setVisibility(hideIcons ? View.INVISIBLE : View.VISIBLE);
        viewHolder.recordedIcon.setSelected(highlightRecord);

        viewHolder.recordTab.setFocusable(isFocused || !hideIcons);
    }

    /**
     * An inner class: each instance also holds a reference to the presenter that created it.
     */
    public class MeterProgressAnimation extends Animation {

        public ProgressBar progressBar;
        public float startValue;
        public float endValue;

        public MeterProgressAnimation(ProgressBar progressBar, float startValue, float endValue) {
            super();
            this.progressBar = progressBar;
            this.startValue = startValue;
            this.endValue = endValue;
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Each frame sets the bar to the TextBuilders.lerp result for the current interpolated
            // time, truncated toward zero to an int.
            float factor = TextBuilders.lerp(endValue, startValue, interpolatedTime,
                    startValue);
            progressBar.setProgress((int)factor);
        }
    }

    public static class RecordingMeterViewHolder extends RowPresenter.ViewHolder {
        public final ProgressBar meterBar;
        public final TextView hoursUsedLabel;
        public final TextView recordTab;
        public final TextView scheduleTab;
        public final View recordedIcon;
        public final View scheduledIcon;
        public final SimpleDraweeView profileIcon;
        public final ImageView settingsIcon;
        public final LinearLayout profileContainer;
        public final LinearLayout recordingTextLayout;
        public final TextView hoursLabel;

        public RecordingMeterViewHolder(View view) {
            super(view);
            this.meterBar = view.findViewById(ViewIds.recording_meter);
            this.hoursLabel = view.findViewById(ViewIds.recording_meter_unit_hours);
            this.hoursUsedLabel = view.findViewById(ViewIds.recording_meter_unit_hours_used);
            this.recordTab = view.findViewById(ViewIds.record_tab);
            this.scheduleTab = view.findViewById(ViewIds.schedule_tab);
            this.recordedIcon = view.findViewById(ViewIds.recorded_tab_image);
            this.scheduledIcon = view.findViewById(ViewIds.scheduled_tab_image);
            this.profileIcon = view.findViewById(ViewIds.active_profile_icon);
            this.settingsIcon = view.findViewById(ViewIds.settings_icon);
            this.profileContainer = view.findViewById(ViewIds.profile_container);
            this.recordingTextLayout = view.findViewById(ViewIds.lin_recording_text_layout);
        }
    }

    /**
     * Row item for this presenter: the TabSelector supplies the quota summary and profile, and the
     * navigator handles the settings click.
     */
    public static class RecordingMeterData extends Row {
        public TabSelector meter;
        public RecordingCallback navigator;

        public RecordingMeterData(TabSelector meter, RecordingCallback navigator) {
            this.meter = meter;
            this.navigator = navigator;
        }
    }
}
