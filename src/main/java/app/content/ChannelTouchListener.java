/*
 * Turns single taps on RecyclerView rows into a season selection. A GestureDetector recognises the
 * tap while events pass through onInterceptTouchEvent. The tapped row's position becomes the
 * adapter's selectedPosition, and the presenter's action listener is told the season name. The
 * listener handed in must be a SeasonClickListener, because the presenter and adapter are reached
 * through a cast. Touches are only observed and never consumed, so scrolling and child clicks keep
 * working.
 */
package app.content;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.detail.content.SeasonClickListener;
import app.ui.detail.content.SeasonSelectorAdapter;
import app.ui.detail.content.SeasonSelectorPresenter;
import app.module.child.ItemBinder;

/**
 * Listener that outputs actions that happen in the channel touch.
 * */

public class ChannelTouchListener implements RecyclerView.OnItemTouchListener{
    /**
     * Fed only from onInterceptTouchEvent, and only for events over a child while a listener is
     * set, so a gesture that ends off the rows is not seen by it.
     */
    public GestureDetector gestureDetector;
    public ItemLongPressListener listener;

    public ChannelTouchListener(Context context, final RecyclerView recyclerView, ItemLongPressListener listener) {
        this.listener = listener;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            // Returning true makes gestureDetector.onTouchEvent report the finger-up of a single
            // tap, which is the trigger tested in onInterceptTouchEvent.
            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (child != null && listener != null) {
                    recyclerView.getChildPosition(child);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

        if (child != null &&  listener!=null && gestureDetector.onTouchEvent(motionEvent)) {
            final int position = recyclerView.getChildPosition(child);
            // Throws ClassCastException if the listener is any other ItemLongPressListener.
            SeasonClickListener clickListener = (SeasonClickListener) listener;
            // mark the tapped item as selected, then report it
            SeasonSelectorAdapter adapter = clickListener.presenter.adapter;
            adapter.selectedPosition = position;
            adapter.notifyDataSetChanged();
            SeasonSelectorPresenter presenter = clickListener.presenter;
            ItemBinder itemBinder = presenter.actionListener;
            if (itemBinder != null) {
                SeasonSelectorAdapter seasonAdapter = presenter.adapter;
                // Action 3 carries the tapped season's name, or null when the position is past the
                // adapter's items.
                itemBinder.onAction(3, position < seasonAdapter.seasons.size() ? seasonAdapter.seasons.get(position).name : null);
            }
        }
        // Returning false keeps the RecyclerView from claiming the gesture, so onTouchEvent below
        // is never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
    }

    public interface ItemLongPressListener {}
}
