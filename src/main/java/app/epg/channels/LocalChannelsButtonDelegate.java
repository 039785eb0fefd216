/*
 * Presents a single row with a button that opens an external local-channels app. The button is
 * shown only when AppUtils reports external local channels, and a click starts the app whose
 * package name comes from client configuration. The bound item is ignored, and the attach and
 * detach callbacks do no work beyond casting the holder.
 */
package app.epg.channels;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.quadro.tv.platform.R;

import app.util.TextBuilders;
import app.base.AppServices;
import app.content.AppUtils;
import app.deeplink2.ActivityLauncher;
import app.content.model.ChainedProcessor;
import app.module.child.ModulePresenter;
import app.module.child.PresenterDefaults;

public class LocalChannelsButtonDelegate implements ModulePresenter<Object, RecyclerView.ViewHolder> {
    /**
     * Activity used to launch the app; it is set in the constructor and used instead of the
     * activity passed to bindViewHolder.
     */
    public Activity activity;

    public LocalChannelsButtonDelegate(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void bindViewHolder(Object obj, RecyclerView.ViewHolder viewHolder, Activity activity, ChainedProcessor chainedProcessor) {
        LocalChannelsButtonViewHolder localChannelsButtonViewHolder = (LocalChannelsButtonViewHolder) viewHolder;
        // 0 is View.VISIBLE and 8 is View.GONE, so the button collapses when there are no external
        // local channels to open.
        localChannelsButtonViewHolder.localChannelsButton.setVisibility(AppUtils.hasExternalLocalChannels() ? 0 : 8);
        localChannelsButtonViewHolder.localChannelsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LocalChannelsButtonDelegate localChannelsButtonDelegate = LocalChannelsButtonDelegate.this;
                // The package name is read from the config key
                // external_local_channels_app_package_name_mobile on every click, not cached at
                // bind time.
                ActivityLauncher.startExternalChannelApp(localChannelsButtonDelegate.activity, AppServices.getClientConfig().getString("external_local_channels_app_package_name_mobile"));
            }
        });
    }

    @Override
    public void detachViewHolder(RecyclerView.ViewHolder viewHolder) {
        LocalChannelsButtonViewHolder localChannelsButtonViewHolder = (LocalChannelsButtonViewHolder) viewHolder;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup) {
        // Inflates the button row layout without attaching it to the parent, since RecyclerView
        // adds the row itself.
        return new LocalChannelsButtonViewHolder(TextBuilders.inflateLayout(viewGroup, R.layout.external_local_channels_button_row, viewGroup, false));
    }

    @Override
    public boolean hasSavedState() {
        return PresenterDefaults.defaultHasSavedState(this);
    }

    @Override
    public void attachViewHolder(RecyclerView.ViewHolder viewHolder) {
        LocalChannelsButtonViewHolder localChannelsButtonViewHolder = (LocalChannelsButtonViewHolder) viewHolder;
    }

    @Override
    public int getSpanCount() {
        return PresenterDefaults.defaultSpanCount(this);
    }

    /**
     * Holds the row's button, looked up once when the holder is created.
     */
    public static class LocalChannelsButtonViewHolder extends RecyclerView.ViewHolder {
        public Button localChannelsButton;

        public LocalChannelsButtonViewHolder(View view) {
            super(view);
            this.localChannelsButton = (Button) view.findViewById(R.id.local_channels_btn);
        }
    }
}
