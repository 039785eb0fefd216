/*
 * A horizontal, centred LinearLayout that serves as an inline view. Content is added through
 * setFocusDownView with a 350 ms fade-in and removed all at once by clear with a fade-out. Focus
 * searches leaving it upward or downward fire the matching navigate listener first, and an upward
 * search goes to the stored focusUpView when one is set. pendingUpdate, set from outside, decides
 * isReady.
 */
package com.symerex.client.connect.core.inline;

import android.content.Context;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ui.inline.InlineView;

public class SimpleInlineContainer extends LinearLayout implements InlineView {

    public boolean pendingUpdate;
    public View focusUpView;
    public Runnable onNavigateDownListener;
    public Runnable onNavigateUpListener;

    public SimpleInlineContainer(final Context context) {
        super(context);
        configureLayout();
    }

    public SimpleInlineContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        configureLayout();
    }

    public SimpleInlineContainer(final Context context, final AttributeSet attrs,
                                 final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureLayout();
    }

    public SimpleInlineContainer(final Context context, final AttributeSet attrs,
                                 final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        configureLayout();
    }

    @Override
    public ViewGroup getView() {
        return this;
    }

    @Override
    public boolean isReady() {
        return !pendingUpdate;
    }

    @Override
    public boolean isVisible() {
        // Counts as visible only when it holds children and has been laid out with a nonzero
        // height.
        return getChildCount() > 0 && getHeight() > 0;
    }

    @Override
    public void setFocusDownView(View focusDownView) {
        // beginDelayedTransition must run before addView so the added child is animated by the
        // fade. Repeated calls add more children rather than replacing earlier ones.
        Fade fadeIn = new Fade(Fade.IN);
        fadeIn.setDuration(350);
        TransitionSet transition = new TransitionSet();
        transition.addTransition(fadeIn);
        TransitionManager.beginDelayedTransition(this, transition);
        addView(focusDownView);
    }

    @Override
    public void setFocusUpView(View focusUpView) {
        this.focusUpView = focusUpView;
    }

    public void setNegativeTopMargin(int dimenId) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // The dimension is negated, so a positive resource value pulls this view upward by that
        // many pixels. The current layout params must be MarginLayoutParams, or the cast fails.
        layoutParams.topMargin = -getResources().getDimensionPixelSize(dimenId);
        setLayoutParams(layoutParams);
    }

    @Override
    public void setOnNavigateDownListener(Runnable listener) {
        onNavigateDownListener = listener;
    }

    @Override
    public void setOnNavigateUpListener(Runnable listener) {
        onNavigateUpListener = listener;
    }

    @Override
    public void setPendingUpdate(boolean pendingUpdate) {
        this.pendingUpdate = pendingUpdate;
    }

    @Override
    public void hide() {
        // Only asks for focus on this container; it does not change visibility or remove children.
        requestFocus();
    }

    @Override
    public void clear() {
        Fade fadeOut = new Fade(Fade.OUT);
        fadeOut.setDuration(350);
        TransitionManager.beginDelayedTransition(this, fadeOut);
        removeAllViews();
    }

    public final void configureLayout() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // Listeners run on every upward or downward search, even when focus ends up staying inside
        // the container.
        if (direction == View.FOCUS_UP) {
            if (onNavigateUpListener != null) {
                onNavigateUpListener.run();
            }
            return focusUpView == null ? super
                    .focusSearch(focused, direction) : focusUpView;
        } else if (direction == View.FOCUS_DOWN) {
            if (onNavigateDownListener != null) {
                onNavigateDownListener.run();
            }
        }
        return super.focusSearch(focused, direction);
    }

    /**
     * Falls back to the first child's height before layout, and to 0 when there are no children.
     */
    public int getContainerHeight() {
        if (getHeight() != 0) {
            return getHeight();
        } else if (getChildCount() != 0) {
            return getChildAt(0).getHeight();
        }
        return 0;
    }
}
