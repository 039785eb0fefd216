/*
 * Creates recording action handlers bound to the Activity and Presenter given at construction.
 * createActionHandler ignores its Context argument and builds a new ActivityRecordingHandler on
 * each call.
 */
package app.recording.list;

import android.app.Activity;
import android.content.Context;

import app.recordings.manage.Presenter;
import app.recordings.manage.RecordingActionHandler;
import app.recordings.manage.RecordingButtonBinder;

public class RecordingPresenterFactory extends RecordingButtonBinder {

    public Presenter model;
    public Activity activity;

    public RecordingPresenterFactory(Presenter model, Activity activity) {
        this.model = model;
        this.activity = activity;
    }

    @Override
    public RecordingActionHandler createActionHandler(Context context) {
        return new ActivityRecordingHandler(activity, model);
    }
}
