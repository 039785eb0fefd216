/*
 * Connects the remote's record key to the recording flow and supplies the action handler for the
 * button binding this class extends. attachKeyInterceptor installs an interceptor on the owner.
 * When the record key is released, the interceptor asks a RecordingPresenterAdapter to record the
 * bound content and consumes the event; every other event passes on. Both that adapter and
 * createActionHandler's handlers are built from the same router and data source.
 */
package app.recording;

import android.content.Context;
import android.view.KeyEvent;

import com.symerex.client.connect.core.datasources.ContentData;

import app.recordings.manage.BoolIntListener;
import app.recordings.manage.RecordingActionHandler;
import app.recordings.manage.RecordingButtonBinder;
import app.animation.ContentSource;
import app.animation.UiFlowNavigator;
import app.browse.paging.DefaultKeyInterceptor;
import app.browse.paging.KeyInterceptorOwner;
import app.tv.mainmenu.UiFragmentInterface;

public class KeyShortcutPresenter extends RecordingButtonBinder {

    public UiFragmentInterface router;
    public ContentSource dataSource;
    /**
     * Built on the first record key press, then shared by every interceptor this presenter has
     * installed.
     */
    public RecordingPresenterAdapter recordingDialogHandler;

    public KeyShortcutPresenter(UiFragmentInterface fragment, ContentSource dataSource) {
        this.router = fragment;
        this.dataSource = dataSource;
    }

    public void attachKeyInterceptor(KeyInterceptorOwner owner, ContentData contentData, BoolIntListener callback) {
        owner.setKeyEventInterceptor(new DefaultKeyInterceptor() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Only the key-up of the record key acts, so one press starts one record request.
                if (event != null &&
                        event.getAction() == KeyEvent.ACTION_UP &&
                        event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_RECORD) {

                    if (recordingDialogHandler == null) {
                        // Takes the application context from the router's activity, so the router
                        // must be a UiFlowNavigator or the cast throws.
                        recordingDialogHandler = new RecordingPresenterAdapter(((UiFlowNavigator)router).activity.getApplicationContext(), router, dataSource);
                    }
                    recordingDialogHandler.recordContent(contentData, new ForwardingCallback(callback));

                    // Swallow key event
                    return true;
                }

                // Propagate event
                return false;
            }
        });
    }

    @Override
    public RecordingActionHandler createActionHandler(Context context) {
        return new RecordingPresenterAdapter(context, router, dataSource);
    }
}
