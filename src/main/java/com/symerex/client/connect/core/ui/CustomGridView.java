/*
 * Shows a grid whose first rows are full-width headers, followed by the items of an ordinary list
 * adapter. Callers fill headerInfos and then call setAdapter, which wraps the adapter in a
 * HeaderAdapter only if headers exist at that moment. The wrapper keeps the same list object, so
 * later edits to headerInfos change its positions directly. setNumColumns and onMeasure pass the
 * grid's column count on to the wrapper. With that count, each header takes a whole row: the
 * header view in the first cell, invisible padding cells after it, and each header is measured
 * through FullWidthLayout to span the grid.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A {@link GridView} that supports full-width header views above the grid items. Headers are
 * added to {@link #headerInfos} before {@link #setAdapter} is called; each one fills a whole row
 * and the rest of that row is padded with invisible cells.
 */
public class CustomGridView extends GridView {

    /**
     * A header row: the view to show, the data {@link #getItemAtPosition} returns for it, and
     * whether it can be selected.
     */
    public static class HeaderInfo {
        public View view;
        public Object data;
        public boolean selectable;

        public HeaderInfo(View view) {
            this.view = view;
        }
    }

    public final ArrayList<HeaderInfo> headerInfos = new ArrayList<>();

    public CustomGridView(Context context) {
        super(context);
        // A header measured wider than its column cell would be clipped to that cell if children
        // were clipped, so clipping is turned off in every constructor.
        setClipChildren(false);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClipChildren(false);
    }

    public int getHeaderViewCount() {
        return headerInfos.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no headers the adapter is passed through unwrapped, and headers added later are
        // then never shown.
        if (headerInfos.size() > 0) {
            HeaderAdapter headerAdapter = new HeaderAdapter(headerInfos, adapter);
            int numColumns = getNumColumns();
            // Counts of 1 or less are skipped: the wrapper already defaults to 1 and rejects
            // anything below 1, and onMeasure supplies the real count once it is known.
            if (numColumns > 1) {
                headerAdapter.setNumColumns(numColumns);
            }
            super.setAdapter(headerAdapter);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // A value set before any adapter only reaches the wrapper through setAdapter or onMeasure.
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderAdapter) {
            ((HeaderAdapter) adapter).setNumColumns(numColumns);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only after super.onMeasure is the final column count known, for example when it is
        // fitted to the width. The wrapper notifies only on a real change, so measuring again with
        // the same count does not trigger a data refresh.
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderAdapter) {
            ((HeaderAdapter) adapter).setNumColumns(getNumColumns());
        }
    }

    /**
     * Holds a header view and measures it to the full width of the grid, not of its cell.
     */
    public class FullWidthLayout extends FrameLayout {

        public FullWidthLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // For example, a grid measured at 1080 with 16 padding on each side gives 1048, which
            // replaces the cell width the grid passed in, while the measure mode is kept.
            int targetWidth = CustomGridView.this.getMeasuredWidth()
                    - CustomGridView.this.getPaddingLeft()
                    - CustomGridView.this.getPaddingRight();
            int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(targetWidth,
                    MeasureSpec.getMode(widthMeasureSpec));
            super.onMeasure(newWidthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Wraps the real adapter and puts the header rows in front of its items. Every header takes
     * numColumns positions: the header view, then empty padding cells.
     */
    public static class HeaderAdapter implements WrapperListAdapter, Filterable {

        /**
         * Carries header and column changes to observers, separately from the wrapped adapter's
         * own notifications.
         */
        public final DataSetObservable dataSetObservable = new DataSetObservable();
        public final ListAdapter adapter;
        public final ArrayList<HeaderInfo> headerViewInfos;
        /**
         * Fixed when the wrapper is created. getFilter relies on it before casting.
         */
        public final boolean isFilterable;
        /**
         * Cached and recomputed only in removeHeader, so changes to a header's selectable flag
         * after construction are not reflected here.
         */
        public boolean areAllFixedViewsSelectable;
        /**
         * Every header row covers this many positions, so all position arithmetic below depends on
         * it.
         */
        public int numColumns = 1;

        public HeaderAdapter(ArrayList<HeaderInfo> headerViewInfos, ListAdapter adapter) {
            this.adapter = adapter;
            this.isFilterable = adapter instanceof Filterable;
            // The adapter may be null, and every method below handles that. The header list may
            // not be null.
            if (headerViewInfos == null) {
                throw new IllegalArgumentException("headerViewInfos cannot be null");
            }
            this.headerViewInfos = headerViewInfos;
            this.areAllFixedViewsSelectable = areAllListInfosSelectable(headerViewInfos);
        }

        public int getHeadersCount() {
            return headerViewInfos.size();
        }

        @Override
        public boolean isEmpty() {
            // Empty only when there are no headers and also no items.
            return (adapter == null || adapter.isEmpty()) && getHeadersCount() == 0;
        }

        public void setNumColumns(int numColumns) {
            if (numColumns < 1) {
                throw new IllegalArgumentException("Number of columns must be 1 or more");
            }
            // Notifies only on a real change, so onMeasure can call this on every pass.
            if (this.numColumns != numColumns) {
                this.numColumns = numColumns;
                notifyDataSetChanged();
            }
        }

        private boolean areAllListInfosSelectable(ArrayList<HeaderInfo> infos) {
            if (infos != null) {
                for (HeaderInfo info : infos) {
                    if (!info.selectable) {
                        return false;
                    }
                }
            }
            // A null or empty header list counts as all selectable.
            return true;
        }

        public boolean removeHeader(View v) {
            for (int i = 0; i < headerViewInfos.size(); i++) {
                HeaderInfo info = headerViewInfos.get(i);
                // Matches by identity and removes only the first matching header.
                if (info.view == v) {
                    headerViewInfos.remove(i);
                    areAllFixedViewsSelectable = areAllListInfosSelectable(headerViewInfos);
                    dataSetObservable.notifyChanged();
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getCount() {
            if (adapter != null) {
                // For example, 2 headers, 3 columns and 10 items give 2*3+10 = 16 positions.
                return getHeadersCount() * numColumns + adapter.getCount();
            } else {
                return getHeadersCount() * numColumns;
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            if (adapter != null) {
                return areAllFixedViewsSelectable && adapter.areAllItemsEnabled();
            } else {
                return true;
            }
        }

        @Override
        public boolean isEnabled(int position) {
            int numHeadersAndPlaceholders = getHeadersCount() * numColumns;
            if (position < numHeadersAndPlaceholders) {
                // With 3 columns, position 3 is the first cell of header 1 and may be enabled,
                // while position 4 is padding (4%3=1) and is always disabled.
                return (position % numColumns == 0)
                        && headerViewInfos.get(position / numColumns).selectable;
            }
            final int adjPosition = position - numHeadersAndPlaceholders;
            if (adapter != null && adjPosition < adapter.getCount()) {
                return adapter.isEnabled(adjPosition);
            }
            // Positions past the last item are rejected rather than clamped.
            throw new ArrayIndexOutOfBoundsException(position);
        }

        @Override
        public Object getItem(int position) {
            int numHeadersAndPlaceholders = getHeadersCount() * numColumns;
            if (position < numHeadersAndPlaceholders) {
                if (position % numColumns == 0) {
                    // The first cell of a row returns its header's data, and padding cells return
                    // null.
                    return headerViewInfos.get(position / numColumns).data;
                }
                return null;
            }
            final int adjPosition = position - numHeadersAndPlaceholders;
            if (adapter != null && adjPosition < adapter.getCount()) {
                return adapter.getItem(adjPosition);
            }
            throw new ArrayIndexOutOfBoundsException(position);
        }

        @Override
        public long getItemId(int position) {
            int numHeadersAndPlaceholders = getHeadersCount() * numColumns;
            if (adapter != null && position >= numHeadersAndPlaceholders) {
                int adjPosition = position - numHeadersAndPlaceholders;
                if (adjPosition < adapter.getCount()) {
                    return adapter.getItemId(adjPosition);
                }
            }
            // Header, padding and out-of-range positions all report -1 instead of throwing.
            return -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter != null && adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int numHeadersAndPlaceholders = getHeadersCount() * numColumns;
            if (position < numHeadersAndPlaceholders) {
                // The header's own view instance is returned every time, not a recycled one.
                View headerViewContainer = headerViewInfos.get(position / numColumns).view;
                if (position % numColumns == 0) {
                    return headerViewContainer;
                } else {
                    // A padding cell: same height as the header, never visible.
                    if (convertView == null) {
                        convertView = new View(parent.getContext());
                    }
                    convertView.setVisibility(View.INVISIBLE);
                    // Takes the header's height from its last layout, which is 0 before the header
                    // has been laid out.
                    convertView.setMinimumHeight(headerViewContainer.getHeight());
                    return convertView;
                }
            }
            final int adjPosition = position - numHeadersAndPlaceholders;
            if (adapter != null && adjPosition < adapter.getCount()) {
                return adapter.getView(adjPosition, convertView, parent);
            }
            throw new ArrayIndexOutOfBoundsException(position);
        }

        @Override
        public int getItemViewType(int position) {
            int numHeadersAndPlaceholders = getHeadersCount() * numColumns;
            // Padding cells get a type number equal to the wrapped adapter's type count. That is
            // the one extra slot getViewTypeCount adds, so recycled padding views are only reused
            // as padding.
            if (position < numHeadersAndPlaceholders && (position % numColumns != 0)) {
                // Padding cells use the extra view type after the wrapped adapter's types.
                return adapter != null ? adapter.getViewTypeCount() : 1;
            }
            if (adapter != null && position >= numHeadersAndPlaceholders) {
                int adjPosition = position - numHeadersAndPlaceholders;
                if (adjPosition < adapter.getCount()) {
                    return adapter.getItemViewType(adjPosition);
                }
            }
            // Header cells, and positions beyond the items, get the header/footer type, which the
            // list view does not recycle, so a header view never comes back as convertView.
            return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        }

        @Override
        public int getViewTypeCount() {
            if (adapter != null) {
                return adapter.getViewTypeCount() + 1;
            }
            // Without an adapter there are two types: index 0 unused, and 1 for padding cells.
            return 2;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Registering with both sources means an observer hears header and column changes as
            // well as changes to the wrapped items.
            dataSetObservable.registerObserver(observer);
            if (adapter != null) {
                adapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            dataSetObservable.unregisterObserver(observer);
            if (adapter != null) {
                adapter.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public Filter getFilter() {
            if (isFilterable) {
                // Delegates to the wrapped adapter's filter, and returns null when that adapter
                // cannot filter.
                return ((Filterable) adapter).getFilter();
            }
            return null;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        public void notifyDataSetChanged() {
            dataSetObservable.notifyChanged();
        }
    }
}
