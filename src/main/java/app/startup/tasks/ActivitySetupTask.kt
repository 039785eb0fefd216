package app.startup.tasks

import android.app.Activity
import android.media.AudioManager
import app.task.sequence.ContextTask

/**
 * Prepares the activity for playback: its volume keys control the media stream. Runs on the main
 * thread, because the sequence runs on io.
 */
class ActivitySetupTask(private val activity: Activity) : ContextTask(activity) {

    override fun isCompleted(): Boolean = false

    override fun execute() {
        activity.runOnUiThread {
            activity.volumeControlStream = AudioManager.STREAM_MUSIC
            taskComplete()
        }
    }
}
