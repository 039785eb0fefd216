/*
 * Builds and manages a small floating text view that displays the meter's frame figure. The
 * constructor inflates the view and positions it from the config. It attaches the view to the
 * config's container when one is set and, on non-TV devices, to the window manager with drag and
 * double-tap handling, then fades it in. show and hide fade alpha in and out, and hide can also
 * detach the view. FpsMeter writes text and background to view, and FpsMonitor calls show and hide
 * as the app enters foreground and background.
 */
package app.ui.fps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.util.tinydancer.FPSConfig;

import app.base.LayoutIds;

/**
 * Floating view that shows the measured frame rate.
 */
public class FpsOverlay {
    public FPSConfig config;

    public View view;

    public WindowManager windowManager;

    /**
     * Fade-out length in ms used by hide; the fade-in in show uses showDurationMs.
     */
    public int hideDurationMs = 200;

    public int showDurationMs = 700;

    public GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap only hides. removeFromWindow is false, so the view stays attached and
            // show can bring it back.
            hide(false);
            return super.onDoubleTap(e);
        }
    };

    public FpsOverlay(Application context, FPSConfig config) {
        this.config = config;

        view = LayoutInflater.from(context).inflate(LayoutIds.meter_view, null);
        TextView tv = (TextView) view;
        // Initially shows the refresh rate truncated to an int, so 59.94 Hz shows 59, until the
        // meter writes its first figure.
        tv.setText((int) this.config.refreshRate + "");

        //Specify the view position
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Explicit x or y wins as an offset from the top-start corner. A configured gravity alone
        // anchors the view with zero offsets. Otherwise the start coordinates apply from the
        // top-start corner.
        if (this.config.xOrYSpecified) {  //first priority
            params.x = this.config.startingXPosition;
            params.y = this.config.startingYPosition;
            params.gravity = Gravity.TOP | Gravity.START; //use absolute positioning and don't use the specified gravity
        } else if (this.config.gravitySpecified) { //second priority
            params.x = 0;
            params.y = 0;
            params.gravity = this.config.startingGravity;
        } else {
            params.gravity = Gravity.TOP | Gravity.START; //absolute default
            params.x = this.config.startingXPosition;
            params.y = this.config.startingYPosition;
        }

        ViewGroup container = this.config.viewContainer;
        if (container != null) {
            container.addView(view, params);
        }

        // windowManager is only assigned here, so on TV it stays null; hide checks the same
        // condition before using it.
        if (!AppManager.isTv()) {
            windowManager = (WindowManager) this.view.getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(view, params);
            GestureDetector gestureDetector = new GestureDetector(view.getContext(), gestureListener);
            this.view.setOnTouchListener(new DragTouchListener(params, windowManager, gestureDetector));
            this.view.setHapticFeedbackEnabled(false);
        }

        show();
    }

    public void show() {
        // Resetting alpha to 0 makes every call fade from fully transparent. The null listener
        // keeps a hide's end listener off this fade-in.
        this.view.setAlpha(0);
        this.view.setVisibility(View.VISIBLE);
        this.view.animate()
                .alpha(1.0f)
                .setDuration(showDurationMs)
                .setListener(null);
    }

    /**
     * Fades the view out.
     * @param removeFromWindow also detach the view once hidden
     */
    public void hide(final boolean removeFromWindow) {
        view.animate()
                .alpha(0.0f)
                .setDuration(hideDurationMs)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE is set only after the fade finishes, so the view stays visible
                        // while it fades.
                        FpsOverlay.this.view.setVisibility(View.GONE);
                        if (!removeFromWindow) {
                            return;
                        }
                        ViewGroup container = config.viewContainer;
                        if (container != null) {
                            container.removeView(view);
                            // Clearing the reference keeps a later removal from touching that
                            // container again.
                            config.viewContainer = null;
                        }
                        if (!AppManager.isTv()) {
                            windowManager.removeView(view);
                        }
                    }
                });
    }
}
