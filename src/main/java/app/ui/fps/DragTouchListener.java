/*
 * Drags a view attached through the window manager. Each event goes to the gesture detector first.
 * ACTION_DOWN records the window position and the finger's screen coordinates, and ACTION_MOVE
 * shifts the window by the finger's offset.
 */
package app.ui.fps;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Moves the window-attached view along with the finger.
 */
public class DragTouchListener implements View.OnTouchListener {
    public float touchY;

    public float touchX;

    public int baseX;

    public int baseY;

    public WindowManager windowManager;

    public WindowManager.LayoutParams params;

    public GestureDetector detector;

    public DragTouchListener(
            WindowManager.LayoutParams params, WindowManager wm, GestureDetector detector) {
        this.windowManager = wm;
        this.params = params;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        detector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                baseX = params.x;
                baseY = params.y;
                touchX = event.getRawX();
                touchY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because the view itself moves. Down at (100,200)
                // with the window at (10,20), then a move to (130,190), puts it at (40,10).
                params.x = baseX + (int) (event.getRawX() - touchX);
                params.y = baseY + (int) (event.getRawY() - touchY);
                windowManager.updateViewLayout(view, params);
                break;
        }
        return false;
    }
}
