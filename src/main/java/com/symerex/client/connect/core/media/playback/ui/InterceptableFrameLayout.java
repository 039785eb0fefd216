/*
 * Lets an optional TouchInterceptor take touch events ahead of normal FrameLayout handling. When
 * the interceptor reports an event handled, the event stops there; when no interceptor is set or
 * it declines, the standard FrameLayout path runs.
 */
package com.symerex.client.connect.core.media.playback.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.playback.controls.TouchInterceptor;

/**
 * App specific view that encapsulates logic for {@link FrameLayout} to intercept Touch events.
 */
public class InterceptableFrameLayout extends FrameLayout {
    public TouchInterceptor touchInterceptor;

    public InterceptableFrameLayout(Context context) {
        super(context);
    }

    public InterceptableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes the event, so neither the children nor this layout's own touch
        // handling sees it.
        if (touchInterceptor != null &&  touchInterceptor.handleTouch(ev)){
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the gesture from the children: the framework cancels it for the
        // child and sends the later events of that gesture to this layout.
        if (touchInterceptor != null &&  touchInterceptor.interceptTouch(ev)){
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Passing null restores plain FrameLayout behaviour, because both overrides check for null
     * first.
     */
    public void setTouchInterceptor(TouchInterceptor interceptor) {
        touchInterceptor = interceptor;
    }
}
