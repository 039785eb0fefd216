/*
 * Saves series recording options on click, and does nothing while an earlier save's subscription
 * is still active. Unchanged options just close the navigator, and an empty channel selection
 * shows an alert instead of saving. Otherwise it builds one of three things: a create when no
 * options exist, an update when the existing rule spans all channels, or a chain of per-channel
 * update, create and cancel calls. An optional createRecording runs first, then the series work
 * runs on the io scheduler, and results reach the confirmation or error handler on the main
 * thread.
 */
package app.recording.series

import android.view.View
import app.R
import app.alert.SimpleAlert
import app.recordings.manage.RecordingRule
import com.symerex.client.connect.core.datasources.ContentData
import rx.Completable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SaveClickListener(
    seriesPresenter: DalnoVikPresenter,
    private val presenter: DalnoVikFlow
) : View.OnClickListener {

    override fun onClick(view: View) {
        with(presenter) {
            val current = subscription
            // A null or unsubscribed subscription means no save is in flight, so taps during a
            // save are ignored.
            if (current == null || current.isUnsubscribed()) {
                val sm = dalnoVikModel
                val m = sm.options
                val existingOptions = m.existingOptions
                val newOptions = m.options
                if (existingOptions == newOptions) {
                    navigator.close()
                } else if (!m.channelSelection.hasSelection()) {
                    SimpleAlert.SimpleAlertBuilder().apply {
                        messageId = R.string.error_record_options_channel_not_active_message
                        showWithoutActivity()
                    }

                } else {
                    actionPresenter.showProgress()
                    val seriesCompletable: Completable
                    //update the rule
                    val contentUrnId = sm.seriesId
                    val tileName = sm.seriesName
                    // With no existing options, this creates one series rule covering only the
                    // channels picked in the selection.
                    if (existingOptions == null) {
                        val channels = m.getSelectedChannels().map { it.id }
                        val rule = RecordingRule(seriesId = contentUrnId, allowReruns = newOptions.allowReruns,
                            postRoll = newOptions.postRoll, channels = channels)
                        seriesCompletable = recordingManager.createSeries(rule, tileName)
                    } else if (existingOptions.acrossAllChannels) {
                        val rule = RecordingRule(seriesId = contentUrnId, allowReruns = newOptions.allowReruns,
                            postRoll = newOptions.postRoll, channels = existingOptions.channelIds,
                            acrossAllChannels = true)
                        seriesCompletable = recordingManager.updateDalnoVik(tileName, rule)
                    } else {
                        val completables = mutableListOf<Completable>()
                        // When only the channel set changed, no update is sent. When reruns or
                        // post-roll changed, every channel in the new or old set gets the new
                        // values, deduplicated, with ids the selection does not know dropped.
                        // Example: old A,B and new B,C with post-roll changed updates B, C and A,
                        // then creates C, then cancels A.
                        val optionsChanged =
                            existingOptions.postRoll != newOptions.postRoll || existingOptions.allowReruns != newOptions.allowReruns
                        //first, take care of channels and defaults that changed
                        val channelsThatChanged =
                            if (!optionsChanged) emptyList() else newOptions.channelIds.plus(existingOptions.channelIds)
                                .distinct().mapNotNull { m.channelSelection.getChannel(it) }
                        val channels = channelsThatChanged.map { it.id }
                        if (channels.isNotEmpty()) {
                            val rule = RecordingRule(seriesId = contentUrnId, allowReruns = newOptions.allowReruns,
                                postRoll = newOptions.postRoll, channels = channels)
                            completables.add(recordingManager.updateDalnoVik(tileName, rule))
                        }
                        val added = (newOptions.channelIds - existingOptions.channelIds)
                            .mapNotNull { m.channelSelection.getChannel(it) }
                        //record more channels
                        if (added.isNotEmpty()) {
                            val rule = RecordingRule(seriesId = contentUrnId, allowReruns = newOptions.allowReruns,
                                postRoll = newOptions.postRoll, channels = added.map { it.id })
                            completables.add(recordingManager.createSeries(rule, tileName))
                        }
                        //delete from other channels
                        val removeOthers =
                            existingOptions.channelIds - newOptions.channelIds
                        val deletedFromOthers =
                            removeOthers.mapNotNull { m.channelSelection.getChannel(it) }
                        if (deletedFromOthers.isNotEmpty()) {
                            completables.add(recordingManager.cancelSeriesOnChannelsWithDefaults(
                                contentUrnId, deletedFromOthers.map { it.id }))
                        }
                        // concat runs the parts one after another in list order (update, create,
                        // cancel), and an empty list completes at once.
                        seriesCompletable = Completable.concat(completables)
                    }
                    // A recording for the content itself is created first, but only when the model
                    // says options are needed and content data exists.
                    val contentData: ContentData? = if (sm.needsOptions) sm.contentData else null
                    val completable = if (contentData != null) {
                        recordingManager.createRecording(contentData)
                    } else {
                        Completable.complete()
                    }
                    // The guard at the top checks this stored subscription on the next click.
                    subscription = completable
                        .andThen(seriesCompletable)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            ShowSeriesConfirmationAction(presenter),
                            RecordingErrorHandler(presenter)
                        )
                }
            }
        }
    }

}
