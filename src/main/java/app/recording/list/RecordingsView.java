/*
 * Callbacks a recordings screen implements to show loading state, a title, a list of recordings or
 * an error.
 */
package app.recording.list;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.List;

public interface RecordingsView {
    void setLoading(boolean loading);
    void onStart();
    void showItems(List<ContentData> recordings);
    void showTitle(String title);
    void showError(Throwable err);
}
