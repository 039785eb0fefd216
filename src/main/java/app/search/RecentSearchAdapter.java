/*
 * Feeds the recent-search list: each row shows one string from items, and clicking the row text
 * passes that string to the QueryListener. Rows report themselves disabled, so the list never
 * selects or focuses them and clicks reach only the text view.
 */
package app.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.animation.LayoutIds;
import app.animation.ViewIds;

import java.util.List;

public class RecentSearchAdapter extends BaseAdapter {
    public SearchPresenter.QueryListener listener;
    /**
     * Shared with SearchPresenter, which clears and refills this same list in place and then calls
     * notifyDataSetChanged.
     */
    public List<String> items;

    public RecentSearchAdapter(SearchPresenter.QueryListener listener, List<String> items) {
        this.listener = listener;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused as it is; a new one is inflated without attaching it to the
        // parent.
        View timeout = view;

        // build view
        if (timeout == null) {
            LayoutInflater li = LayoutInflater.from(viewGroup.getContext());
            timeout = li.inflate(LayoutIds.tv_search_recent_row, viewGroup, false);
        }

        // set recent search text and handler
        TextView recentText = (TextView)timeout.findViewById(ViewIds.recent_search_row_text);
        recentText.setText(items.get(i));
        // The listener reads the clicked view's text at click time, so it sends exactly what the
        // row shows then.
        recentText.setOnClickListener(v -> listener.onQuery(((TextView)v).getText().toString()));

        return timeout;
    }

    /**
     * Items are not selectable through the list; clicks are handled by the row text.
     */
    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    /**
     * @param position
     * @return false in order to disable selection and focus.
     */
    @Override
    public boolean isEnabled(int position)
    {
        return false;
    }
}
