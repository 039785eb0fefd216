/*
 * Draws a seek bar from its own shapes: a background track, a fill from startRange up to the
 * current progress, and a second fill from the progress to endRange, plus a recoloured thumb.
 * updateTrackBounds and updateRangeBounds turn the bar size, trackHeight and values into pixel
 * bounds. They run again after size, max or height changes, and onDraw paints the result.
 * setProgress keeps progress between startRange and endRange and can refresh an accessibility
 * description. TV builds use smaller gray defaults, which onFocusChanged swaps for accent colours
 * and full height while the bar has focus.
 */
package com.symerex.client.connect.core.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.SeekBar;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.util.ImmutableMap;

import app.base.AppStrings;
import app.base.ColorRes;
import app.base.DimenIds;
import app.content.TimeFormatter;
import app.content.dictionary.Dictionary;
import app.image.RangedSeekBarListener;
import app.track.model.StringUtils;

/**
 * Seek bar component supporting custom colors, ranges and events
 */
@SuppressLint("AppCompatCustomView")
public class RangedSeekBar extends SeekBar {

    /**
     * Holds the caller's listener, because the overridden setOnSeekBarChangeListener stores it
     * here instead of giving it to SeekBar.
     */
    public SeekBar.OnSeekBarChangeListener onSeekBarChangeListener;

    public int startRange;
    public int endRange;

    /**
     * Number of steps across the full max for each accessibility scroll action; getIncrement
     * divides getMax() by it.
     */
    public int progressSteps = 100;

    /**
     * If the seek request was from accessibility
     */
    public boolean seekingByAccessibility = false;

    /**
     * When false, performAccessibilityAction refuses scroll actions and returns false.
     */
    public boolean userCanSetProgress = true;

    /**
     * When true, setProgress rebuilds the content description from the new progress and the max.
     */
    public boolean announceProgress = true;

    /**
     * Java runs these field initializers only after the SeekBar constructor returns, so any
     * override that the superclass constructor calls sees zero colours and null drawables. That is
     * why the bounds and draw methods check the shapes for null.
     */
    public int thumbColor = getResources().getColor(AppManager.isTv() ? ColorRes.light_gray : ColorRes.seekbar_track_buffer);
    public int backgroundProgressColor = getResources().getColor(ColorRes.seekbar_track);
    public int progressFillColor = getResources().getColor(AppManager.isTv() ? ColorRes.dark_gray : ColorRes.seekbar_track_buffer);

    public int trackHeight = getResources().getDimensionPixelSize(AppManager.isTv() ? DimenIds.seekbar_track_height_small : DimenIds.seekbar_track_height);
    /**
     * Positioned by updateTrackBounds; coloured with backgroundProgressColor by applyPaintColors.
     */
    public ShapeDrawable trackBackground = new ShapeDrawable(new RectShape());

    /**
     * Both fills share progressFillColor; updateRangeBounds sizes them so they meet at the thumb
     * position.
     */
    public ShapeDrawable rangeFill = new ShapeDrawable(new RectShape());
    public ShapeDrawable remainingFill = new ShapeDrawable(new RectShape());

    public RangedSeekBar(Context context) {
        this(context, null);
    }

    public RangedSeekBar(Context context, AttributeSet attrs) {
        // Resolves the platform seekBarStyle attribute id through system resources, so this bar
        // gets the default seek bar styling.
        this(context, attrs, Resources.getSystem().getIdentifier("seekBarStyle", "attr", "android"));
    }

    public RangedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Calls SeekBar's method directly to skip the override below, so the platform always
        // reports changes to a RangedSeekBarListener bound to this bar. Later calls to
        // setOnSeekBarChangeListener only update the public field.
        super.setOnSeekBarChangeListener(new RangedSeekBarListener(this));

        applyPaintColors();
    }

    /**
     * Static entry point that recomputes the fill bounds of the given bar, for example after its
     * progress or range changes.
     */
    public static void refreshRangeBounds(RangedSeekBar bar) {
        bar.updateRangeBounds();
    }

    /**
     * Increment that is added/subtracted when user presses the seek button in accessibility mode
     */
    private int getIncrement() {
        // With max 60000 and 100 steps each action moves 600. Integer division gives 0 for any max
        // below progressSteps, and then a scroll action leaves progress where it is.
        return getMax() / progressSteps;
    }

    /**
     * Updates the bounds of the background track
     */
    public final void updateTrackBounds() {
        if (trackBackground != null) {
            // Bounds are measured from the padded left edge because onDraw shifts the canvas by
            // the left padding first. With height 40 and trackHeight 6, the track spans y 17 to
            // 23.
            int width = getWidth() - (getPaddingLeft() + getPaddingRight());
            int halfHeight = trackHeight >> 1;
            int y = getHeight() >> 1;

            trackBackground.setBounds(0, y - halfHeight, width, y + halfHeight);
        }
    }


    /**
     * Maps values to pixels with width divided by max. For width 400 and max 1000 the scale is
     * 0.4, so startRange 100 gives x 40 and endRange 800 gives x 320. Progress 500 gives x 200, so
     * the range fill spans 40 to 200 and the remaining fill spans 200 to 320.
     */
    public final void updateRangeBounds() {
        if (rangeFill != null) {
            int width = getWidth() - (getPaddingLeft() + getPaddingRight());
            int halfHeight = trackHeight >> 1;
            int y = getHeight() >> 1;
            int max = getMax();

            if (max > 0) {
                float scale = ((float) width / (float) max);
                int startX = (int) (startRange * scale);
                int endX = (int) (endRange * scale);
                int progressX = (int) (getProgress() * scale);

                // If progress reaches or passes the end of the range, say progress 900 gives x 360
                // past 320, the remaining fill is emptied and the range fill stops at endX.
                if (progressX < endX) {
                    rangeFill.setBounds(startX, y - halfHeight, progressX, y + halfHeight);
                    remainingFill.setBounds(progressX, y - halfHeight, endX, y + halfHeight);
                } else {
                    remainingFill.setBounds(0, 0, 0, 0);
                    rangeFill.setBounds(startX, y - halfHeight, endX, y + halfHeight);
                }
            } else {
                // A zero or negative max would make the scale meaningless, so only the range fill
                // is emptied; remainingFill keeps whatever bounds it had before.
                rangeFill.setBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * The thumb colour is not applied here; onDraw applies it through a colour filter each time it
     * draws.
     */
    public final void applyPaintColors() {
        rangeFill.getPaint().setColor(progressFillColor);
        trackBackground.getPaint().setColor(backgroundProgressColor);
        remainingFill.getPaint().setColor(progressFillColor);
    }

    public int getEndRange() {
        return endRange;
    }

    public int getStartRange() {
        return startRange;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Outside TV builds the fill colour follows the enabled state on every draw, and TV builds
        // change it in onFocusChanged instead.
        if (!AppManager.isTv()) {
            setProgressFillColor(getResources().getColor(isEnabled() ? ColorRes.seekbar_track_buffer : ColorRes.dark_gray));
        }
        int count = -1;
        // Both fills and the track share one save and translate by the left padding, matching
        // bounds that are measured from the padded edge. super.onDraw is not called, so only these
        // shapes and the thumb appear.
        if (trackBackground != null || rangeFill != null) {
            count = canvas.save();
            canvas.translate(getPaddingLeft(), 0F);
        }

        if (remainingFill != null) {
            remainingFill.draw(canvas);
        }

        if (rangeFill != null) {
            rangeFill.draw(canvas);
        }

        if (trackBackground != null) {
            trackBackground.draw(canvas);
        }

        if (count != -1) {
            canvas.restoreToCount(count);
        }

        Drawable thumb = getThumb();
        if (thumb != null) {
            // SRC_IN keeps the thumb's own shape and alpha and replaces its colours with
            // thumbColor.
            thumb.setColorFilter(new PorterDuffColorFilter(thumbColor, PorterDuff.Mode.SRC_IN));
            int saveCount = canvas.save();
            // Position the thumb relative to the padded start of the track
            canvas.translate(getPaddingLeft() - getThumbOffset(), getPaddingTop());
            thumb.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // On TV, focus turns on the accent thumb, fill colour and full track height, and losing
        // focus restores the small gray defaults set in the field initializers.
        if (AppManager.isTv()) {
            setThumbColor(getResources().getColor(gainFocus ? ColorRes.seekbar_track_buffer : ColorRes.light_gray));
            setProgressFillColor(getResources().getColor(gainFocus ? ColorRes.seekbar_track_buffer : ColorRes.dark_gray));
            setTrackHeight(getResources().getDimensionPixelSize(gainFocus ? DimenIds.seekbar_track_height : DimenIds.seekbar_track_height_small));
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width and height are only known here, so both sets of bounds are recomputed whenever the
        // view is resized.
        updateTrackBounds();
        updateRangeBounds();
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        // Disabled bars and bars locked by userCanSetProgress refuse the action, so a service sees
        // that it failed.
        if (!isEnabled()) {
            return false;
        }

        if (!userCanSetProgress) {
            return false;
        }

        switch (action) {
            case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD: {
                // The flag is set before setProgress so that code handling the change can tell the
                // seek came from accessibility; nothing in this class resets it.
                seekingByAccessibility = true;
                setProgress(getProgress() + getIncrement());
                return true;
            }
            case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD: {
                seekingByAccessibility = true;
                setProgress(getProgress() - getIncrement());
                return true;
            }
            default:
                return super.performAccessibilityAction(action, arguments);
        }
    }

    public void setBackgroundProgressColor(int backgroundProgressColor) {
        this.backgroundProgressColor = backgroundProgressColor;
        applyPaintColors();
        postInvalidate();
    }

    @Override
    public void setMax(int max) {
        super.setMax(max);
        // Bounds depend on max through the pixel scale, so they are refreshed right after the
        // platform stores the new max.
        updateTrackBounds();
        updateRangeBounds();
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // Stores the listener only, so the constructor's RangedSeekBarListener stays the one
        // SeekBar notifies.
        this.onSeekBarChangeListener = l;
    }

    @Override
    public synchronized void setProgress(int progress) {
        // The requested value goes through StringUtils.clamp with startRange and endRange as
        // bounds, and the result is compared with the current progress so that repeated values do
        // nothing.
        int newProgress = (int) StringUtils.clamp(progress, startRange, endRange);

        if (newProgress == getProgress()) {
            return;
        }

        if (announceProgress) {
            // Progress and max are divided by 1000 and truncated, so 65500 becomes 65 before
            // formatting; the two values fill the {PROGRESS} and {DURATION} placeholders of the
            // localized string.
            int startSeconds = newProgress / 1000;
            int endSeconds = getMax() / 1000;
            setContentDescription(Dictionary.getInstance().getString(AppStrings.accessibility_progress_duration,
                    ImmutableMap.of(
                            "{PROGRESS}", TimeFormatter.formatDurationForAccessibility(startSeconds),
                            "{DURATION}", TimeFormatter.formatDurationForAccessibility(endSeconds))));
        }

        super.setProgress(newProgress);
    }

    public void setProgressFillColor(int progressFillColor) {
        this.progressFillColor = progressFillColor;
        applyPaintColors();
        postInvalidate();
    }

    /**
     * applyPaintColors leaves the thumb alone, so the new colour takes effect only through the
     * redraw that postInvalidate schedules.
     */
    public void setThumbColor(int thumbColor) {
        this.thumbColor = thumbColor;
        applyPaintColors();
        postInvalidate();
    }

    public void setTrackHeight(int trackHeight) {
        this.trackHeight = trackHeight;

        // Track height changes the vertical extent of every shape, so all bounds are rebuilt
        // before the redraw.
        updateTrackBounds();
        updateRangeBounds();

        postInvalidate();
    }

    public void setUserCanSetProgress(boolean userCanSetProgress) {
        this.userCanSetProgress = userCanSetProgress;
    }

}
