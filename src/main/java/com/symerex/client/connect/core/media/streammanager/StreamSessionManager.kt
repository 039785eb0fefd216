/*
 * Keeps a group of player sessions acquired together while a stream plays, and releases them
 * together on request or once a pause outlasts the configured timeout. Each session has its own
 * heartbeat task that calls playAt with the current media position and reschedules itself on
 * success. A failed heartbeat releases every session and reports the error to the listener. All
 * acquire, release and heartbeat work goes through a worker queue held in the companion object,
 * while the public synchronized methods only schedule, cancel or enqueue tasks. The acquiredCount
 * counter makes acquire and release idempotent: acquire works only when it is zero or less,
 * release only when it is positive.
 */
package com.symerex.client.connect.core.media.streammanager

import app.analytics.RemoteLogHub
import app.playback.api.PlaybackListener
import app.playback.api.PlayerController
import app.workerqueue.LambdaWorkerTask
import app.content.util.ContentUtils
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.media.PlayableParams
import com.symerex.client.workerqueue.WorkerQueue
import java.util.concurrent.TimeUnit

/**
 * Manages stream [PlayerController] instances and handles keeping their heartbeats running
 *
 */
class StreamSessionManager(
    sessions: List<PlayerController>,
    playableParams: PlayableParams,
    mediaTimeSource: PlaybackListener
) {
    /**
     * Stream session and it's "heartbeat" task
     */
    private class StreamSessionInfo(
        val session: PlayerController,
        val heartbeatTask: WorkerQueue.WorkerTask<Unit>
    ) {
        /**
         * Two infos are equal only when both the session and the heartbeat task are equal,
         * matching the fields combined in hashCode.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is StreamSessionInfo) return false
            if (session != other.session || heartbeatTask != other.heartbeatTask) return false
            return true
        }

        override fun hashCode(): Int {
            var result = session.hashCode()
            result = 31 * result + heartbeatTask.hashCode()
            return result
        }

        override fun toString(): String {
            return "StreamSessionInfo(session=$session, heartbeatTask=$heartbeatTask)"
        }
    }

    /**
     * Kept in the order of the constructor list, which sets the order sessions are played in and
     * released in.
     */
    private val sessionInfos: List<StreamSessionInfo>
    private val mediaTimeSource: PlaybackListener
    private val playableParams: PlayableParams

    /**
     * Incremented only by a fully successful acquire and decremented only by releaseAllSessions,
     * which runs only when the count is above zero, so these tasks keep it at 0 or 1.
     */
    private var acquiredCount = 0

    init {
        this.playableParams = playableParams
        this.mediaTimeSource = mediaTimeSource
        val capacity = sessions.size
        val infosBuilder = ArrayList<StreamSessionInfo>(capacity)
        for (session in sessions) {
            val queue = obtainWorkerQueue()
            val heartbeatTask = LambdaWorkerTask(queue, {
                RemoteLogHub.getInstance().log(TAG, LogLevel.DEBUG, "Heartbeat task start")
                // The position is read once and reused for playAt and, on failure, for the release
                // below.
                val currentMediaTime = mediaTimeSource.position
                val heartbeatResult = session.playAt(playableParams, currentMediaTime)
                if (heartbeatResult.isSuccess()) {
                    RemoteLogHub.getInstance().log(TAG, LogLevel.VERBOSE, "successfully sent heartbeat, starting timer for next heartbeat")
                    // Success schedules the next heartbeat, so the chain continues until a release
                    // cancels it.
                    startHeartbeatTimer(this@StreamSessionManager, session, this)
                } else {
                    val error = heartbeatResult.error
                    // A failed result without an error object is neither released nor reported,
                    // and no further heartbeat is scheduled for this session.
                    if (error != null) {
                        val message = "Error sending heartbeat, releasing sessions: ${error.code}, ${error.message}"
                        RemoteLogHub.getInstance().log(TAG, LogLevel.ERROR, message)
                        // The release uses the media time captured before the failed heartbeat,
                        // not a fresh reading.
                        createReleaseSessionsTask { currentMediaTime }.runSync()
                        ContentUtils.notifySessionError(mediaTimeSource, error)
                    }
                }
                RemoteLogHub.getInstance().log(TAG, LogLevel.DEBUG, "Heartbeat task end")
            }, queue)
            infosBuilder.add(StreamSessionInfo(session, heartbeatTask))
        }
        this.sessionInfos = infosBuilder
    }

    @Synchronized
    fun onStreamPaused() {
        RemoteLogHub.getInstance().log(TAG, LogLevel.DEBUG, "stream pause notified to stream session manager")
        // Repeated pauses do not restart the countdown: the timeout runs from the first pause that
        // scheduled the release.
        if (releaseDuringPauseTask.isUnderwayOrScheduled()) {
            return
        }
        // The timeout is taken as seconds; for example, a timeout of 30 releases the sessions 30 s
        // after the pause unless resume cancels it first.
        val releaseDelay = playableParams.timeout.toLong()
        releaseDuringPauseTask.scheduleOnQueue(releaseDelay, TimeUnit.SECONDS)
    }

    @Synchronized
    fun onStreamResuming() {
        RemoteLogHub.getInstance().log(TAG, LogLevel.DEBUG, "stream resuming notified to stream session manager")
        // If the pending pause release is cancelled, the sessions were never released, so there is
        // nothing to reacquire.
        if (releaseDuringPauseTask.tryToCancel()) {
            return
        }
        // Otherwise the release already ran or was never scheduled; the acquire task itself skips
        // work when acquiredCount is still positive.
        enqueueAcquireSessions { sessionError ->
            if (!sessionError.isSuccess()) {
                ContentUtils.notifySessionStatus(mediaTimeSource, sessionError)
            }
        }
    }

    /**
     * Requests that all sessions be released in an asynchronous fashion. If a pending acquire task
     * can still be cancelled, no release task is enqueued.
     */
    @Synchronized
    fun requestReleaseSessions(onComplete: (() -> Unit)?) {
        RemoteLogHub.getInstance().log(TAG, LogLevel.VERBOSE, "request to release sessions")

        // Cancel pause task but only as an initial bailout mechanism, acquire and release tasks will full check
        // the acquired count and cancel as appropriate
        releaseDuringPauseTask.tryToCancel()

        // Cancel acquire task if we can, if it's not cancelled enqueue a "release" task as well; the release
        // task does nothing when the acquired count is 0
        if (!acquireTask.tryToCancel()) {
            // onComplete is called only on this path; when a pending acquire is cancelled instead,
            // no release is enqueued and onComplete is not invoked.
            enqueueReleaseSessions(mediaTimeSource.position, onComplete)
        }
    }

    /**
     * Both tasks are assigned in the second init block, which Kotlin runs after the first, so
     * sessionInfos is already built when they are created.
     */
    private val releaseDuringPauseTask: WorkerQueue.WorkerTask<Unit>
    private val acquireTask: WorkerQueue.WorkerTask<PlayerController.Result>

    /**
     * Enqueues task of acquiring all sessions and starting their heartbeat timers.
     */
    @Synchronized
    fun enqueueAcquireSessions(onAcquireTaskCompleted: (PlayerController.Result) -> Unit) {
        RemoteLogHub.getInstance().log(TAG, LogLevel.DEBUG, "Enqueue acquire sessions task (" +acquiredCount + ")")
        // The same acquireTask object is resubmitted each time, and it is also the task that
        // requestReleaseSessions tries to cancel.
        acquireTask.submitToQueue({ status ->
            onAcquireTaskCompleted(status)
        })
    }

    private fun enqueueReleaseSessions(mediaTime: Long, completion: (() -> Unit)?) {
        RemoteLogHub.getInstance().log(TAG, LogLevel.DEBUG, "Enqueue release sessions task ($acquiredCount)")
        // Each call builds a new release task that uses the fixed media time passed in.
        createReleaseSessionsTask { mediaTime }.submitToQueue({ _ ->
            completion?.invoke()
        })
    }

    private fun createReleaseSessionsTask(getMediaTime: () -> Long): WorkerQueue.WorkerTask<Unit> {
        return obtainWorkerQueue().createTask {
            RemoteLogHub.getInstance().log(TAG, LogLevel.DEBUG, "Running release sessions task ($acquiredCount)")
            // Skipped when nothing is acquired, so extra release requests leave the count at zero
            // instead of driving it negative.
            if (acquiredCount > 0) {
                releaseAllSessions(getMediaTime)
            }
            RemoteLogHub.getInstance().log(TAG, LogLevel.DEBUG, "Finished release sessions task ($acquiredCount)")
        }
    }

    init {
        // When sessions are already acquired this returns a success result without playing
        // anything or changing the count.
        acquireTask = obtainWorkerQueue().createTask {
            var result: PlayerController.Result = PlayerController.Result.Success.create()
            RemoteLogHub.getInstance().log(TAG, LogLevel.DEBUG, "Running acquire sessions task ($acquiredCount)")
            if (acquiredCount <= 0) {
                // A partial failure has already released the sessions it played, so the count
                // stays unchanged and the failure result is returned.
                result = acquireEachSession()
                if (result.isSuccess()) {
                    acquiredCount++
                }
            }
            RemoteLogHub.getInstance().log(TAG, LogLevel.DEBUG, "Finished acquire sessions task ($acquiredCount)")
            result
        }
        // This release reads the live position when it runs, not the position at the moment of the
        // pause.
        releaseDuringPauseTask = createReleaseSessionsTask { mediaTimeSource.position }
    }

    private fun releaseAllSessions(getMediaTime: () -> Long) {
        RemoteLogHub.getInstance().log(TAG, LogLevel.VERBOSE, "releasing all sessions")
        for (streamSessionInfo in sessionInfos) {
            // getMediaTime is called once per session, so a live source can give each session a
            // slightly different time.
            createReleaseSingleSessionTask(this, streamSessionInfo, getMediaTime()).runSync()
        }
        acquiredCount--
    }

    private fun acquireEachSession(): PlayerController.Result {
        RemoteLogHub.getInstance().log(TAG, LogLevel.DEBUG, "Acquiring all sessions")
        // Sessions are played in list order, and each session's heartbeat starts before the next
        // session is played.
        for (streamSessionInfo in sessionInfos) {
            val playResult = streamSessionInfo.session.play(playableParams)
            if (!playResult.isSuccess()) {
                // For sessions A, B and C where B fails, only A is released, and C is never
                // played.
                releaseSessionsUpTo(streamSessionInfo)
                return playResult
            }
            startHeartbeatTimer(this, streamSessionInfo.session, streamSessionInfo.heartbeatTask)
        }
        return PlayerController.Result.Success.create()
    }

    private fun releaseSessionsUpTo(lastSession: StreamSessionInfo) {
        RemoteLogHub.getInstance().log(TAG, LogLevel.VERBOSE, "releasing previously acquired sessions")
        // A single position is read and shared by every session released here.
        val mediaTimeAtRelease = mediaTimeSource.position
        for (streamSessionInfo in sessionInfos) {
            // Stops at the session that failed by identity, so the failing session and the ones
            // after it are not released.
            if (streamSessionInfo === lastSession) {
                break
            }
            createReleaseSingleSessionTask(this, streamSessionInfo, mediaTimeAtRelease).runSync()
        }
    }

    companion object {
        private const val TAG: String = "StreamSessionManager"
        private var workerQueue: WorkerQueue = WorkerQueue( TAG + " Worker Thread")

        fun obtainWorkerQueue(): WorkerQueue {
            // A shut-down executor is replaced by a new queue, so later calls get a working queue.
            if (workerQueue.executor.isShutdown()) {
                workerQueue = WorkerQueue(TAG + " Worker Thread")
            }
            return workerQueue
        }

        private fun createReleaseSingleSessionTask(
            manager: StreamSessionManager,
            streamSessionInfo: StreamSessionInfo, mediaTimeAtRelease: Long,
        ): WorkerQueue.WorkerTask<Unit> {
            return obtainWorkerQueue().createTask {
                RemoteLogHub.getInstance().log(TAG, LogLevel.VERBOSE, "releaseSession")
                // Releasing a session means calling prepare with the release media time, after
                // which its heartbeat is cancelled so it does not fire on the released session.
                streamSessionInfo.session.prepare(manager.playableParams, mediaTimeAtRelease)
                val message = "cancelling heartbeat timer for session ${streamSessionInfo.session}"
                RemoteLogHub.getInstance().log(TAG, LogLevel.VERBOSE, message)
                streamSessionInfo.heartbeatTask.tryToCancel()
                Unit
            }
        }

        private fun startHeartbeatTimer(
            manager: StreamSessionManager,
            session: PlayerController,
            heartbeatTask: WorkerQueue.WorkerTask<Unit>,
        ) {
            // Any pending run is cancelled first, so the new delay replaces the old one instead of
            // adding a second scheduled heartbeat.
            heartbeatTask.tryToCancel()
            // One second ahead of the session's duration, but never sooner than one second
            val heartbeatIntervalMs: Long = kotlin.math.max(1000L, session.getDuration() - 1000)
            RemoteLogHub.getInstance().log(TAG, LogLevel.VERBOSE, "starting heartbeat timer (" + heartbeatIntervalMs + " ms} for stream session " + session)
            // The interval is scheduled in milliseconds: a duration of 30000 gives 29000 ms, and a
            // duration of 1500 gives max(1000, 500) = 1000 ms.
            heartbeatTask.scheduleOnQueue(heartbeatIntervalMs, TimeUnit.MILLISECONDS)
        }
    }
}
