/*
 * Action handler whose presenter is a RecordingActionPresenter built from the given context,
 * router and data source. The same object is stored in mPresenter and returned by getPresenter, so
 * both see one instance.
 */
package app.recording;

import android.content.Context;

import app.recordings.manage.RecordingActionHandler;
import app.recordings.manage.RecordingActionsBase;
import app.animation.ContentSource;
import app.tv.mainmenu.UiFragmentInterface;

/**
 * Adapter that supplies a {@link RecordingActionPresenter} as the {@link RecordingActionsBase}
 */

public class RecordingPresenterAdapter extends RecordingActionHandler {

    public RecordingActionPresenter presenter3;

    public RecordingPresenterAdapter(Context context, UiFragmentInterface router, ContentSource dataSource) {
        presenter3 = new RecordingActionPresenter(context, router, dataSource);

        mPresenter = presenter3;
    }

    @Override
    public RecordingActionsBase getPresenter() {
        return presenter3;
    }

    public RecordingPresenterAdapter(Context context, UiFragmentInterface router, ContentSource dataSource, int mode) {
        presenter3 = new RecordingActionPresenter(context, router, dataSource);

        mPresenter = presenter3;
        // Only this four-argument form also sets mRecordingStatus, taken from mode.
        this.mRecordingStatus = mode;
    }
}
