/*
 * Lists every recording of one Manage Recordings section. The section id selects the data source
 * through ManageRecordingsModel. While the activity exists, it listens for successful recording
 * actions and sets needsRefresh on each one. The next onResume then rebuilds the data source and
 * reloads from the first page. Downloads run between onStart and onStop.
 */
package com.symerex.client.connect.mobile.recordings;

import android.content.Intent;
import android.os.Bundle;

import rx.Subscription;

import com.symerex.client.connect.core.recording.ManageRecordingsModel;
import com.symerex.client.connect.core.recording.RecordingManager;

import app.content.model.DataSourceBinding;
import app.module.child.ModuleChildActivity;

/**
 * Displays all recordings of one Manage Recordings section
 */
public class RecordingsSeeAllActivity extends ModuleChildActivity {

    public Subscription subscription2;
    public boolean needsRefresh = false;

    @Override
    public String getScreenName() {

        String screenName = null;
        Intent intent = getIntent();
        if (intent != null) {
            String datasourceId = intent.getStringExtra(DATA_SOURCE_ID_EXTRA);
            // "recorded_series" maps to the TV name and any other id to the Movies name. A missing
            // extra throws NullPointerException, and a null intent yields a null name.
            screenName = (datasourceId.equals("recorded_series")) ?
                    "Manage Recordings/TV/See All" : "Manage Recordings/Movies/See All";
        }

        return screenName;
    }


    @Override
    public DataSourceBinding createDataSource(String sectionId) {
        return ManageRecordingsModel.findDataSource(sectionId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops any earlier subscription before subscribing again, so one listener stays active.
        if (subscription2 != null) {
            subscription2.unsubscribe();
            subscription2 = null;
        }

        // Each success only sets the flag; the reload waits for onResume, when the screen is
        // showing again.
        subscription2 = (RecordingManager.instance.getRecordingActionSuccess())
                .subscribe(recordingData -> {
                    needsRefresh = true;
                });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription2 != null) {
            subscription2.unsubscribe();
            subscription2 = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            Intent intent = getIntent();
            if (intent != null) {
                String sectionId = intent.getStringExtra("data_source_id");
                // Rebuilds the data source from the "data_source_id" extra, then clears the shown
                // items so loadNextPage starts from an empty list.
                dataSource = ManageRecordingsModel.findDataSource(sectionId);
            }
            items.clear();
            loadNextPage();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Downloads start when the screen becomes visible and stop in onStop below.
        RecordingManager.instance.startDownloads();
    }

    @Override
    public void onStop() {
        super.onStop();
        RecordingManager.instance.stopDownloads();
    }
}
