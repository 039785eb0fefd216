package com.symerex.client.connect.core.ui;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.viewpager.widget.ViewPager;

import rx.Observable;

import com.symerex.client.connect.core.AppManager;

import app.base.AppServices;
import app.base.DimenIds;
import app.content.AccessibilityAnnouncer;
import app.content.TalkbackServiceFilter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Pager that advances one page every rotateInterval seconds while rotation is enabled. Key and
 * touch input pause the rotation, and the window becoming visible or hidden starts or stops it.
 * Wrap-around relies on the offset from getOffset.
 */
public class AutoRotateViewPager extends ViewPager
{
    public boolean rotating;
    public boolean autoRotateEnabled;
    public Handler rotationHandler;

    // The actual number of pages in this view pager, assuming that
    // the adapter provides a potentially scaled count. This is useful
    // for setting the initial page since this operation needs to consider
    // the actual count.
    public int actualCount;

    // How long to pause on each item before rotating.
    public final int rotateInterval =  AppServices.getClientConfig()
            .getInt("auto_rotate_interval");

    // The distance from touch start X where a touch should be considered a drag.
    public final int dragThreshold;

    // The X coordinate where a touch event was started.
    public float touchStartX;

    // How long to wait before scrolling to next page in milliseconds.
    public long rotateIntervalMillis = rotateInterval * 1000L;

    public AutoRotateViewPager(Context context)
    {
        super(context);
        dragThreshold = getResources().getDimensionPixelSize(DimenIds.full_bleed_minimum_drag);
        setupAutoRotate();
    }

    public AutoRotateViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        dragThreshold = getResources().getDimensionPixelSize(DimenIds.full_bleed_minimum_drag);
        setupAutoRotate();
    }

    /**
     * Listens for a page change event and sends a focus accessibility event
     * when a page is selected while the pager has focus.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position)
        {
            if (hasFocus())
            {
                AutoRotateViewPager.this.sendAccessibilityEvent(
                        AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) { }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent)
    {
        final int keyAction = keyEvent.getAction();
        // Key down pauses rotation and key up restarts it, so holding a key keeps the pager still.
        if (keyAction == KeyEvent.ACTION_UP)
        {
            startRotation();
        }
        else if (keyAction == KeyEvent.ACTION_DOWN)
        {
            stopRotation();

            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
            {
                // On the first page, left wraps backward through scrollPage and consumes the
                // event.
                if (getCurrentItem() == 0)
                {
                    scrollPage(0);
                    return true;
                }
            }
            else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
            {
                // getAdapter() must be non-null here. On the last page, right wraps through
                // scrollPage and consumes the event.
                if (getCurrentItem() == (getAdapter().getCount() - 1))
                {
                    scrollPage(1);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        int action = event.getActionMasked();
        // -1 means no drag. A horizontal move longer than dragThreshold pixels counts as one, with
        // 1 for leftward and 0 for rightward.
        int retArg = -1;
        switch (event.getAction())
        {
            default:
                break;

            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if ((touchStartX - event.getX()) > dragThreshold)
                {
                    // User dragged thumb to left
                    retArg = 1;
                }
                else if ((event.getX() - touchStartX) > dragThreshold)
                {
                    // User dragged thumb to right
                    retArg = 0;
                }
        }

        switch (action)
        {
            default:
                break;

            // Touch down pauses rotation and touch up restarts it.
            case MotionEvent.ACTION_DOWN:
                stopRotation();
                break;

            case MotionEvent.ACTION_UP:
                startRotation();
                if (retArg == 0)
                {
                    // Right to left
                    if (getCurrentItem() == 0)
                    {
                        scrollPage(0);
                        return true;
                    }
                }
                else if (retArg == 1)
                {
                    // Left to right
                    if (getCurrentItem() == 0)
                    {
                        scrollPage(1);
                        return true;
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Direction 0 moves back and any other value moves forward. Nothing happens with no adapter or
     * fewer than two pages. Below 0 wraps to actualCount - 1 and reaching pageCount wraps to 0.
     * For example, with pageCount 5 and the current page 4, moving forward gives 0.
     */
    public final void scrollPage(int direction)
    {
        if (getAdapter() != null)
        {
            int pageCount = getAdapter().getCount();
            if (pageCount > 1)
            {
                int currentPageItem = getCurrentItem();
                if (direction == 0)
                {
                    // User is trying to scroll right to left.
                    --currentPageItem;
                }
                else
                {
                    ++currentPageItem;
                }
                if (currentPageItem < 0)
                {
                    setCurrentItem(actualCount - 1, false);
                }
                else if (currentPageItem == pageCount)
                {
                    setCurrentItem(0, false);
                }
                else
                {
                    setCurrentItem(currentPageItem, true);
                }
            }
        }
    }

    /**
     * Initializes all the needed support objects and field values, and proceeds to
     * check if Talkback is enabled, and configure pager listener accordingly.
     */
    public final void setupAutoRotate()
    {
        // The handler holds this pager only weakly.
        rotationHandler = new RotationHandler(this);
        AccessibilityAnnouncer announcer = AppManager.coreManager.getHomeCache();
        boolean talkbackEnabled = false;
        if (announcer.isAccessibilityActive())
        {
            // Talkback is enabled if any enabled spoken feedback service passes the filter.
            Observable<List<AccessibilityServiceInfo>> services = Observable
                    .from(announcer.accessibilityManager.getEnabledAccessibilityServiceList(
                            AccessibilityServiceInfo.FEEDBACK_SPOKEN))
                    .filter(TalkbackServiceFilter.INSTANCE)
                    .toList();
            talkbackEnabled = !services.toBlocking().first().isEmpty();
        }
        // The page-change listener is only added when TalkBack is on.
        if (talkbackEnabled)
        {
            addOnPageChangeListener(pageChangeListener);
        }
    }

    // Overrides this method to allow for circular scrolling.
    @Override
    public void setCurrentItem(int item)
    {
        // A non-zero item is reduced modulo the adapter value and shifted by getOffset(). For
        // example, with a value of 4 and actualCount 4, item 6 becomes 2 + 20000 = 20002. A
        // negative item keeps its sign under %, so -1 gives 19999.
        if (getAdapter().getCount() == 0)
        {
            super.setCurrentItem(item, false);
        }
        else
        {
            int offset = getOffset();
            item = item % getAdapter().getCount();
            super.setCurrentItem(item + offset, false);
        }
    }

    public void startRotation()
    {
        // The rotating flag stops a repeated start from resetting a timer that is already running.
        if (!rotating && autoRotateEnabled)
        {
            long delay = rotateIntervalMillis;
            if (null != rotationHandler)
            {
                // Clear out any previous response and start a new count for the next rotation.
                rotationHandler.removeMessages(0);
                rotationHandler.sendEmptyMessageDelayed(0, delay);
            }
            rotating = true;
        }
    }

    public void stopRotation()
    {
        if (null != rotationHandler && rotating)
        {
            rotating = false;
            rotationHandler.removeMessages(0);
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        // Being visible restarts rotation only if it is enabled.
        if (visibility != View.VISIBLE)
        {
            stopRotation();
        }
        else
        {
            startRotation();
        }
    }

    private int getOffset()
    {
        // Check if we don't have any objects in pager, no need to offset.
        if (0 == getAdapter().getCount())
        {
            return 0;
        }

        // Offset into the scaled page count for circular scrolling.
        int offset = 5000 * actualCount;
        return offset;
    }

    /**
     * Enabling takes effect at the next startRotation call. Disabling does not stop a rotation
     * already running; stopRotation does that.
     */
    public void setAutoRotateEnabled(boolean enabled)
    {
        autoRotateEnabled = enabled;
    }

    /**
     * Set the actual number of pages in this view pager.
     * This is used for setting the initial page.
     */
    public void setActualCount(int count)
    {
        actualCount = count;
    }

    /**
     * Handler that scrolls the pager and schedules the next rotation.
     */
    public static class RotationHandler extends Handler {
        /**
         * The weak reference stops queued messages from keeping the pager alive. Once the pager is
         * collected, the message is ignored and the chain ends.
         */
        public final WeakReference<AutoRotateViewPager> pagerRef;

        public RotationHandler(AutoRotateViewPager pager) {
            pagerRef = new WeakReference<>(pager);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (0 == msg.what)
            {
                AutoRotateViewPager pager = pagerRef.get();
                if (null != pager)
                {
                    // Scrolls first, then schedules the next message, so rotation repeats until
                    // stopRotation removes message 0.
                    pager.scrollPage(1); // Right
                    long delay = pager.rotateIntervalMillis;
                    if (null != pager.rotationHandler)
                    {
                        // Clear out any previous response and start a new count for the next rotation.
                        pager.rotationHandler.removeMessages(0);
                        pager.rotationHandler.sendEmptyMessageDelayed(0, delay);
                    }
                }
            }
        }
    }
}
