/*
 * Fills the two-section playback overlay. bind takes a subscribed and an unsubscribed content
 * list, turns each item into a PresenterItem through the subclass's createItem, and feeds the
 * items to vertical DefaultModuleAdapter lists held in an OverlayHolder. The subscribed field is
 * computed at the start of bind and then decides both whether the subscribed heading is visible
 * and whether the unsubscribed section appears at all. OverlayHolder looks up every view once from
 * an inflated overlay root, so that layout must contain all these ids before bind runs.
 */
package app.playback.overlay;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.ui.FullyExpandedRecyclerView;
import com.quadro.tv.platform.R;

import app.content.AppUtils;
import app.content.dictionary.Dictionary;
import app.di.AppComponent;
import app.module.child.DefaultModuleAdapter;
import app.module.child.PresenterItem;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class OverlayBinder {
    public DefaultModuleAdapter subscribedAdapter;
    public DefaultModuleAdapter unsubscribedAdapter;
    public List<PresenterItem> subscribedItems;
    public List<PresenterItem> unsubscribedItems;
    /**
     * Set by bind. It is true when AppUtils allows unsubscribed content and the unsubscribed list
     * is empty, and it is forced to true whenever the subscribed list is empty.
     */
    public boolean subscribed;

    /**
     * Called once per item, in list order, for both sections; the subclass decides which row
     * presenter renders the item.
     */
    public abstract PresenterItem createItem(ContentData content);

    public void bind(List<ContentData> subscribedContent, List<ContentData> unsubscribedContent, OverlayHolder holder, Activity activity){

        // The dictionary comes from the app component, so AppManager.component must be a
        // RestClientComponent or this cast throws ClassCastException.
        Dictionary dictionary = ((AppComponent.RestClientComponent) AppManager.component)
                .getClientDictionary();
        String unsubscribedTitle = dictionary.getString(R.string.subscription_required_subtitle);
        holder.unsubscribedSubtitle.setText(unsubscribedTitle);

        subscribed = AppUtils.showsUnsubscribedContent() &&
                StringUtils.isEmpty(unsubscribedContent);

        // Set subscribed content
        if (StringUtils.isEmpty((Collection<?>) subscribedContent)) {
            subscribed = true;
            holder.subscribedTitle.setVisibility(View.GONE);
            holder.subscribedList.setVisibility(View.GONE);

        } else {
            // In this branch subscribed is true only when unsubscribed content is allowed and the
            // unsubscribed list is empty, so the heading is hidden whenever unsubscribed items
            // exist.
            holder.subscribedTitle.setVisibility(subscribed ? View.VISIBLE : View.GONE);

            if(subscribed) {
                String description = String.format("", holder.subscribedTitle.getText(), dictionary.getString(R.string.accessibility_heading));
                holder.subscribedTitle.setContentDescription(description);
            }

            // Orientation 1 is LinearLayoutManager.VERTICAL, and false keeps the normal item
            // order.
            holder.subscribedList.setLayoutManager(new LinearLayoutManager(holder.subscribedList.getContext(), 1, false));

            // A fresh list and adapter are built on each bind, replacing the fields from any
            // earlier call that filled this section.
            subscribedItems = new ArrayList<>();
            for (ContentData data: subscribedContent) {
                subscribedItems.add(createItem(data));
            }

            subscribedAdapter = new DefaultModuleAdapter<>(subscribedItems, activity);
            holder.subscribedList.setAdapter(subscribedAdapter);
        }

        // Set unsubscribed content
        if(StringUtils.isEmpty((Collection<?>) unsubscribedContent) || !subscribed) {
            holder.unsubscribedTitle.setVisibility(View.GONE);
            holder.unsubscribedSubtitle.setVisibility(View.GONE);
            holder.unsubscribedList.setVisibility(View.GONE);
            holder.unsubscribedContainer.setVisibility(View.GONE);
        } else {
            holder.unsubscribedList.setLayoutManager(new LinearLayoutManager(holder.unsubscribedList.getContext(), 1, false));

            unsubscribedItems = new ArrayList<>();
            for (ContentData data: unsubscribedContent) {
                unsubscribedItems.add(createItem(data));
            }

            unsubscribedAdapter = new DefaultModuleAdapter<>(unsubscribedItems, activity);
            holder.unsubscribedList.setAdapter(unsubscribedAdapter);

            // The subtitle is made visible here because the other branch of an earlier bind may
            // have hidden it.
            holder.unsubscribedSubtitle.setVisibility(View.VISIBLE);

            // Update accessibility description
            String description = String.format("", holder.unsubscribedTitle.getText(), holder.unsubscribedSubtitle.getText(), dictionary.getString(R.string.accessibility_heading));
            holder.unsubscribedTitleContainer.setContentDescription(description);
        }
    }

    /**
     * Holds the overlay's views, looked up once by id from the root. Each cast throws
     * ClassCastException if the layout uses a different view type for that id.
     */
    public static class OverlayHolder {
        public View root;
        public View listLayout;
        public TextView subscribedTitle;
        public TextView unsubscribedTitle;
        public TextView unsubscribedSubtitle;
        public LinearLayout unsubscribedTitleContainer;
        public FullyExpandedRecyclerView subscribedList;
        public FullyExpandedRecyclerView unsubscribedList;
        public LinearLayout unsubscribedContainer;
        public ImageButton closeButton;
        public View optionsSpinner;

        public OverlayHolder(View root) {
            this.root = root;
            listLayout = root.findViewById(R.id.playback_overlay_list_layout);
            subscribedTitle = (TextView) root.findViewById(R.id.playback_overlay_subscribed_title);
            unsubscribedTitle = (TextView) root.findViewById(R.id.playback_overlay_unsubscribed_title);
            unsubscribedSubtitle = (TextView) root.findViewById(R.id.playback_overlay_unsubscribed_subtitle);
            unsubscribedTitleContainer = (LinearLayout) root.findViewById(R.id.options_overlay_unsubscribed_title_container);
            subscribedList = (FullyExpandedRecyclerView) root.findViewById(R.id.playback_overlay_list_subscribed);
            unsubscribedList = (FullyExpandedRecyclerView) root.findViewById(R.id.playback_overlay_list_unsubscribed);
            LinearLayout subscribedContainer = (LinearLayout) root.findViewById(R.id.subscribed_container);
            unsubscribedContainer = (LinearLayout) root.findViewById(R.id.unsubscribed_container);
            closeButton = (ImageButton) root.findViewById(R.id.playback_overlay_btn_close);
            optionsSpinner = root.findViewById(R.id.options_spinner);
        }
    }
}
