/*
 * Pushes each quota change it receives into the view model's recordings LiveData, replacing the
 * previous value.
 */
package app.animation

import app.recordings.manage.QuotaChange
import rx.functions.Action1

class RecordingsSubscriber(private val viewModel: RecordingsViewModel) : Action1<QuotaChange> {
    override fun call(t: QuotaChange) {
        viewModel.recordings.value = t
    }
}
