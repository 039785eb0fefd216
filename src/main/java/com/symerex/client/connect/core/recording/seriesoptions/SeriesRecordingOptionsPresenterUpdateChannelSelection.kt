package com.symerex.client.connect.core.recording.seriesoptions

import app.recording.series.DalnoVikFlow as SeriesRecordingOptionsPresenterUpdateChannelSelection
import app.recording.series.StopDalnoVikAction
import app.recording.series.NavigateBackOnErrorAction
import rx.android.schedulers.AndroidSchedulers

/**
 * Deletes the series recording of the current model and reports
 * the result back to the presenter on the main thread.
 */
fun SeriesRecordingOptionsPresenterUpdateChannelSelection.invoke() {
    actionPresenter.showProgress()
    // After observeOn, success reaches StopDalnoVikAction and failure reaches
    // NavigateBackOnErrorAction, both on the main thread.
    recordingManager.deleteDalnoVik(dalnoVikModel.seriesId)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            StopDalnoVikAction(this@invoke),
            NavigateBackOnErrorAction(this@invoke))
}
