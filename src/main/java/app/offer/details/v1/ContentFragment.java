/*
 * Loads one offer into a grid and keeps the grid in step with the load. onCreateView inflates the
 * layout and builds the grid and its adapter. onViewCreated then creates the PromotedContentModel
 * and starts the load. The model reports back through onOffer, onRequest and onError, which change
 * presenterItems or the views. onDestroyView ends the load's subscription when the view goes away.
 */
package app.offer.details.v1;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.AppManager;
import com.quadro.tv.platform.R;

import app.module.child.DefaultModuleAdapter;
import app.module.child.PresenterItem;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * Shows the offer named by the "offer_id" argument in a grid: the offer row first, then what
 * the subclass adds for the loaded content. The progress view shows until the content arrives.
 */
public abstract class ContentFragment extends Fragment implements PromotedContentModel.ContentView {

    /**
     * The list the adapter is built over in setupLayout. Each change made to it is followed by the
     * matching adapter notify call.
     */
    public final List<PresenterItem> presenterItems = new ArrayList<>();
    public DefaultModuleAdapter<PresenterItem> adapter;
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public View progressView;
    public PromotedContentModel model;
    public Subscription subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_module_child, container, false);
        recyclerView = view.findViewById(R.id.details_recycler_view);
        progressView = view.findViewById(R.id.details_spinner);
        // Runs after recyclerView is found and before onViewCreated starts the load, so the
        // adapter already exists when the model's callbacks use it.
        setupLayout();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        model = new PromotedContentModel(this);
        // requireArguments throws when the fragment has no arguments. The subscription is kept so
        // onDestroyView can stop the load.
        subscription = model.load(requireArguments().getString("offer_id"));
    }

    @Override
    public void onDestroyView() {
        // The field is cleared, so a later onDestroyView with no new load does nothing.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        super.onDestroyView();
    }

    /**
     * Three columns on tablets, one on phones.
     */
    public void setupLayout() {
        layoutManager = new GridLayoutManager(getActivity(), AppManager.isTablet() ? 3 : 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DefaultModuleAdapter<>(presenterItems, getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onOffer(OfferItem offer) {
        // Index 0 puts the offer row above any rows already present. Each call adds one more row
        // at the top.
        presenterItems.add(0, new PresenterItem<>(offer, new ManageOfferAdapter()));
        adapter.notifyItemInserted(0);
    }

    @Override
    public void onRequest(OfferRequest request) {
        // The request replaced the offer's details, so its row is bound again.
        adapter.notifyItemChanged(0);
    }

    @Override
    public void onError(Throwable error) {
        // Only hides the spinner. No rows are added or removed here.
        progressView.setVisibility(View.GONE);
    }
}
