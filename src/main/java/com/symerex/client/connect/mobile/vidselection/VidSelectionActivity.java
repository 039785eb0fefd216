/*
 * Loads the vid list for the configured product group and lets the user pick one vid. The vids are
 * fetched over REST on an IO thread and, unless an override enables all of them, only the vids
 * with status "live" are kept. The result is shown in a RecyclerView, or an empty-state message is
 * shown instead. Picking a vid stores it in Preferences and sends a local "vid-select-event"
 * broadcast. The activity finishes when the local broadcast "action-download-task-completed"
 * arrives. An alert subscriber is attached in onResume and detached in onPause, and the back key
 * is swallowed.
 */
package com.symerex.client.connect.mobile.vidselection;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import rx.Subscriber;
import rx.functions.Func1;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;
import com.symerex.client.connect.core.ui.ScrollOnFocusRecyclerView;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.rest.data.Vid;
import com.symerex.client.rest.data.Vids;
import com.quadro.tv.platform.R;

import app.base.AppStrings;
import app.analytics.RemoteLogHub;
import d.a.a.a.b.analytics.Analytics;
import app.content.Preferences;
import app.content.dictionary.Dictionary;
import app.alert.AlertQueue;
import app.alert.BaseAlert;
import app.settings.AppConfigOverrides;
import app.vid.settings.VidInfoManager;
import app.client.platform.core.landing.vids.VidAdapter;
import app.client.platform.core.landing.vids.VidSelectionAlertSubscriber;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

/**
 * Activity to load and display list of vids to the user to select from
 */
public class VidSelectionActivity extends Activity {

    public static final String TAG = VidSelectionActivity.class.getSimpleName();

    public ScrollOnFocusRecyclerView recyclerView;
    public VidAdapter vidAdapter;
    /**
     * Filled only by the load callback in onCreate, and then handed to the adapter as its backing
     * list.
     */
    public List<Vid> vids;
    public TextView emptyMessageView;
    /**
     * Created in each onResume and unsubscribed and nulled in onPause, so the AlertQueue holds
     * this screen's subscriber only while the screen is resumed.
     */
    public Subscriber<BaseAlert> vidSubscription;
    public ProgressBar progressBar;
    /**
     * Registered in onCreate. It is set to null once unregistered, so the first of onDestroy and
     * onReceive does the unregistering and the later call does nothing.
     */
    public DownloadCompleteReceiver downloadReceiver;

    /**
     * Callback for the adapter to tell the activity when a list item is selected
     */
    public VidAdapter.OnVidSelectedListener vidSelectedListener = new VidAdapter.OnVidSelectedListener() {

        @Override
        public void onVidSelected(final Vid vid) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Vid selected {}", new Object[]{vid});
            // The spinner stays visible until DownloadCompleteReceiver hides it and finishes the
            // activity.
            progressBar.setVisibility(View.VISIBLE);
            Preferences vidDataStore = Preferences.getInstance();
            // The vid is stored as Gson JSON and committed before the "is_vid_selected" flag is
            // written, so the flag is only set after the data has been saved.
            vidDataStore.editor.putString("vid_selected_data", vidDataStore.gson.toJson(vid));
            vidDataStore.editor.commit();
            Preferences selectionStore = Preferences.getInstance();
            selectionStore.editor.putBoolean("is_vid_selected", true);
            selectionStore.editor.commit();

            // The broadcast carries no extras, so receivers have to read the selection back from
            // Preferences.
            Intent selectedEvent = new Intent("vid-select-event");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(selectedEvent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_provider);
        emptyMessageView = findViewById(R.id.txt_empty_vid_list_msg);
        progressBar = findViewById(R.id.vid_selection_progress_bar);

        downloadReceiver = new DownloadCompleteReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action-download-task-completed");
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach
        // it.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(downloadReceiver, intentFilter);

        Analytics.trackScreenView("VID Selection");
        RemoteLogHub.getInstance().eventBus.viewedScreens.onNext(new ViewedScreenEvent("VID Selection"));

        recyclerView = findViewById(R.id.vid_selection_recycler_view);
        recyclerView.setContentDescription(Dictionary.getInstance().getText(R.string.accessibility_vid_hint));

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        vids = new ArrayList<>();
        // The product group comes from a string resource, not from user input.
        String productGroup = this.getString(R.string.default_config_product_group);

        progressBar.setVisibility(View.VISIBLE);
        // The fetch runs on the IO scheduler and the result is delivered on the main thread, which
        // lets the callbacks touch views. The map step turns Vids into a raw List through
        // VidInfoManager.
        AppManager.coreManager.getRestConnector().getCoreServices(getApplicationContext())
                .getVidsForProductGroup(productGroup)
                .map((Func1<Vids, List>) VidInfoManager::getVidList)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(mVids -> {
                    if (StringUtils.isNotEmpty(mVids)) {
                        // Boolean.TRUE.equals treats a missing (null) override as false, so by
                        // default only live vids are kept.
                        if (Boolean.TRUE.equals(AppConfigOverrides.getBooleanOverride(AppStrings.pref_enable_all_vids))) {
                            vids.addAll(mVids);
                        }
                        else {
                            // The cast is unchecked because the map step produces a raw List.
                            for (Vid vid : (List<Vid>) mVids) {
                                // Putting the literal first means a vid with a null vid_status is
                                // skipped rather than throwing.
                                if ("live".equals(vid.vid_status)) {
                                    vids.add(vid);
                                }
                            }
                        }
                        // Both an empty response and a response with no live vids end in
                        // showEmptyState.
                        if (StringUtils.isNotEmpty(vids)) {
                            progressBar.setVisibility(View.GONE);
                            vidAdapter = new VidAdapter(vids, vidSelectedListener);
                            recyclerView.setAdapter(vidAdapter);
                            // This finds the stored selection by Vid equality. A result of -1
                            // (nothing stored, or the stored vid is not in the list) leaves the
                            // list at its first item.
                            int vidIndex = vids.indexOf(Preferences.getInstance().getSelectedVid());
                            if (vidIndex != -1) {
                                recyclerView.scrollToPosition(vidIndex);
                            }
                        } else {
                            showEmptyState();
                        }
                    } else {
                        showEmptyState();
                    }
                }, throwable -> {
                    // A load failure is logged with only its message and then ends in the same
                    // empty state as an empty list.
                    RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "Error while loading vids {}",
                            new Object[]{throwable.getMessage()});
                    showEmptyState();
                });
    }

    @Override
    public void onDestroy() {
        // Unregistering runs before super.onDestroy while the application context is still
        // reachable, and it does nothing if the receiver already unregistered itself.
        unregisterDownloadReceiver();
        super.onDestroy();
    }

    public final void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        final boolean handled;

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Returning true without calling super keeps Activity's default back handling on
            // key-up from running, so the back key does not leave this screen.
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }

        return handled;
    }

    @Override
    public void onPause() {
        if (vidSubscription != null) {
            vidSubscription.unsubscribe();
            vidSubscription = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        vidSubscription = new VidSelectionAlertSubscriber(this);
        AlertQueue.getInstance().subscribe(vidSubscription);

        // On Fire TV the hint is announced only together with the empty message in showEmptyState.
        // Other devices announce the hint every time the screen resumes.
        if (AppManager.getDeviceType() != DeviceType.FIRE_TV) {
            AppManager.coreManager.getHomeCache().announce(
                    Dictionary.getInstance().getText(R.string.accessibility_vid_hint));
        }
    }

    /**
     * Hides the spinner and the list and shows the message view, then announces the message.
     */
    public final void showEmptyState() {
        progressBar.setVisibility(View.GONE);
        emptyMessageView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        if (AppManager.getDeviceType() == DeviceType.FIRE_TV) {
            // On Fire TV the hint, a "," element and the empty message are joined into a single
            // immediate announcement.
            AppManager.coreManager.getHomeCache().announce(StringUtils.join(new CharSequence[]{
                    Dictionary.getInstance().getText(R.string.accessibility_vid_hint), ",",
                    emptyMessageView.getText()}));
        }
        else {
            // Other devices announce only the empty message, after a 2000 ms delay.
            AppManager.coreManager.getHomeCache().announceDelayed(emptyMessageView.getText().toString(), 2000L);
        }
    }

    /**
     * Reacts to the first "action-download-task-completed" broadcast: it hides the spinner,
     * unregisters itself and closes the screen.
     */
    public final class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            progressBar.setVisibility(View.GONE);
            unregisterDownloadReceiver();
            finish();
        }
    }
}
