/*
 * Holds a log tag taken from RecordingActionHandler's simple class name.
 */
package app.recordings.manage

internal object RecordingLogTags {
    val TAG = RecordingActionHandler::class.java.simpleName
}
