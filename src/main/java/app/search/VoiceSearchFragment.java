package app.search;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.util.Log;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.analytics.RemoteLogHub;

import java.util.ArrayList;

/**
 * An extension to search fragment allowing users to import search queries through voice.
 */
public class VoiceSearchFragment extends SearchFragment {

    /**
     * The activity result of the speech recognizer.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 16 matches the request code passed to startActivityForResult in onStart. Other results
        // are ignored.
        if (requestCode == 16) {
            RemoteLogHub.getInstance().log("SearchFragment", EventConstants.LogLevel.DEBUG, "REQUEST_SPEECH result code, got data {}", data);
            // A cancelled or failed recognition leaves the overlay and the search bar unchanged.
            if (resultCode == Activity.RESULT_OK) {
                // the first recognized result is used as the search query
                viewHolder.dismissOverlay();

                androidx.leanback.app.SearchSupportFragment sssFragment = searchSupportFragment;
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Only the first candidate is used. A missing or empty list passes nothing on.
                if (results != null && results.size() > 0) {
                    String query = results.get(0);
                    sssFragment.setSearchQuery(query, true);
                }
            }
        }
    }

    /**
     * Sets up voice search once the view is started.
     */
    @Override
    public void onStart() {
        super.onStart();

        // viewHolder is assigned by super.onStart, so this call must come after it.
        viewHolder.updateSearchInfo();

        // fix keyboard access without dpad
        viewHolder.searchEditText.setContentDescription(" ");

        // speak on click/dpad
        searchSupportFragment.setSpeechRecognitionCallback(() -> {
            RemoteLogHub.getInstance().log("SearchFragment", EventConstants.LogLevel.DEBUG, "recognizeSpeech()");
            try {
                // The child may be detached by the time the click runs, and then nothing starts.
                if (searchSupportFragment != null && searchSupportFragment.isAdded()) {
                    startActivityForResult(searchSupportFragment.getRecognizerIntent(), 16);
                }
            } catch (ActivityNotFoundException e) {
                // A missing recognizer or a detached fragment is logged and skipped, not rethrown.
                Log.w("SearchFragment", "Cannot find activity for speech recognizer : {}", e);
            } catch (IllegalStateException e) {
                Log.w("SearchFragment", "SearchFragment might be detached before start recognizerIntent : {}", e);
            }
        });

        // submit a pending query once the view is ready
        if (flowAction != null) {
            // Posted so the pending query is submitted after onStart returns.
            mainHandler.post(this::submitPendingQuery);
        }
    }

    @Override
    public String getScreenName() {
        return "Search with Voice";
    }
}
