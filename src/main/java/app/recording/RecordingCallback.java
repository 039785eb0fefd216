package app.recording;

/**
 * Events of the manage-recordings header row: loading of the recordings, and a tab change
 * requested from the row.
 */
public interface RecordingCallback {
    void onRecordingDataFetch(boolean inProgress);

    void onChangeTab(int tabIndex);
}
