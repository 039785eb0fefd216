package app.recordings.manage

/**
 * Runs when the purchase alert shown in place of a recording is closed: the recording did not
 * happen, so the caller is told it was cancelled.
 */
class PurchaseCallback(
        private val owner: RecordingActionsBase,
        private val recordActionCallback: BoolIntListener?
) : Runnable {

    override fun run() {
        owner.notifyCancelled(recordActionCallback)
    }
}
