package com.symerex.client.connect.mobile.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.quadro.tv.platform.R;

import app.aggregator.tiles.Loadable;
import app.analytics.RemoteLogHub;
import app.landing.BaseTabFragment;
import app.module.child.DefaultModuleAdapter;
import app.module.child.PresenterItem;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A home tab that shows one recycler of module items. The subclass names the source of the data
 * (createLoadable), the layout of the recycler (createLayoutManager) and turns the loaded data
 * into items (onDataLoaded); this class loads the data when the view is created and shows the
 * empty message while there are no items.
 */
public abstract class RecyclerTabFragment extends BaseTabFragment {

    public final List<PresenterItem> items = new ArrayList<>();
    public DefaultModuleAdapter<PresenterItem> adapter;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public RequestHandler requestHandler;

    public abstract Loadable createLoadable();

    public abstract RecyclerView.LayoutManager createLayoutManager();

    /**
     * Rebuilds items from the loaded data and notifies the adapter.
     */
    public abstract void onDataLoaded(Object data);

    /**
     * Shown while the tab has no items; null shows nothing.
     */
    public String getEmptyMessage() {
        return null;
    }

    /**
     * Called by the tab host with a reason; redraws the items.
     */
    @Override
    public void setTitle(String reason) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_tab, container, false);
        recyclerView = view.findViewById(R.id.main_fragment_recyclerview);
        emptyView = view.findViewById(R.id.no_data);
        recyclerView.setLayoutManager(createLayoutManager());
        adapter = new DefaultModuleAdapter<>(items, getActivity());
        recyclerView.setAdapter(adapter);
        requestHandler = new RequestHandler(createLoadable());
        requestHandler.refresh(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (requestHandler != null) {
            requestHandler.cancel();
        }
        super.onDestroyView();
    }

    public void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        String message = getEmptyMessage();
        if (items.isEmpty() && StringUtils.isNotEmpty((CharSequence) message)) {
            emptyView.setText(message);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the tab data off the main thread and hands it to onDataLoaded on the main thread. A
     * failed load is logged and handled as an empty result.
     */
    public class RequestHandler {
        public final Loadable loadable;
        public Subscription subscription;

        public RequestHandler(Loadable loadable) {
            this.loadable = loadable;
        }

        /**
         * Starts a load. Without force, a load that is still running is kept and no new one starts;
         * with force, the running load is dropped first.
         */
        public void refresh(boolean force) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                if (!force) {
                    return;
                }
                subscription.unsubscribe();
            }
            subscription = loadable.load()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> {
                        onDataLoaded(data);
                        updateEmptyView();
                    }, error -> {
                        RemoteLogHub.getInstance().log(getTitle(), EventConstants.LogLevel.ERROR,
                                "Tab load failed: " + error, new Object[0]);
                        onDataLoaded(Collections.emptyList());
                        updateEmptyView();
                    });
        }

        public void cancel() {
            if (subscription != null) {
                subscription.unsubscribe();
                subscription = null;
            }
        }
    }
}
