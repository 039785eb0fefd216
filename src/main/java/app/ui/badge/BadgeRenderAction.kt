/*
 * Applies a computed BadgeInfo to a BadgeView and its ProgressBar as an Action0 that BadgeBinder
 * subscribes on the main thread. It only makes items visible or adjusts the recording icon and
 * schedule item; clearing earlier badges relies on the hides BadgeBinder runs first. Status,
 * recording, progress, the new badge and the debug label are handled in that order.
 */
package app.ui.badge

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.base.DrawableIds
import app.content.AppUtils
import app.content.util.ContentUtils
import app.subscribe.DateTimeUtil
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.presenters.BadgeView

internal class BadgeRenderAction(
    private val badgeView: BadgeView,
    private val progressBar: ProgressBar,
    private val contextContent: ContentData,
    private val contextSuppressUpcoming: Boolean,
    private val badgeInfo: BadgeInfo
) : rx.functions.Action0 {
    override fun call() {
        // Status checks.
        if ("live" == badgeInfo.status) {
            badgeView.initChildren()
            badgeView.liveItem.inflateView().visibility = View.VISIBLE
        } else if ("upcoming" == badgeInfo.status && !contextSuppressUpcoming) {
            badgeView.initChildren()
            badgeView.upcomingItem.inflateView().visibility = View.VISIBLE
        }

        // Recording badges.
        when (badgeInfo.recordingStatus) {
            "ongoing" -> {
                badgeView.initChildren()
                badgeView.scheduleItem.hide()
                val recordingBadgeIcon = badgeView.recordingItem.inflateView() as ImageView
                recordingBadgeIcon.setImageResource(DrawableIds.recording_circle)
                recordingBadgeIcon.visibility = View.VISIBLE
                // Only the ongoing state blinks. The other recording states clear any animation
                // left on the same icon.
                recordingBadgeIcon.startAnimation(AppUtils.createBlinkAnimation())
            }
            "scheduled" -> {
                // scheduledDate is multiplied by 1000 before it is formatted as month/day.
                val dateStr: String = DateTimeUtil.format("M/d", badgeInfo.scheduledDate * 1000)
                badgeView.initChildren()
                val scheduledBadge = badgeView.scheduleItem.inflateView() as TextView
                val recordingBadgeIcon = badgeView.recordingItem.inflateView() as ImageView
                recordingBadgeIcon.clearAnimation()
                recordingBadgeIcon.setImageResource(DrawableIds.recording_circle)
                recordingBadgeIcon.visibility = View.VISIBLE
                scheduledBadge.visibility = View.VISIBLE
                scheduledBadge.text = dateStr
            }
            "completed", "partial", "discontinuity" -> {
                badgeView.initChildren()
                badgeView.scheduleItem.hide()
                val scheduledBadge = badgeView.recordingItem.inflateView() as ImageView
                scheduledBadge.clearAnimation()
                scheduledBadge.setImageResource(DrawableIds.recording_circle)
                scheduledBadge.visibility = View.VISIBLE
            }
        }

        val ctxData = contextContent
        // Progress bar and float.
        if (badgeInfo.progress > 0 && badgeInfo.duration > 0 && ContentUtils.isNotExpired(ctxData)) {
            // max is set before progress because ProgressBar clamps progress to its current max.
            // With duration 3600 and progress 900, the bar is a quarter full.
            progressBar.max = badgeInfo.duration
            progressBar.progress = badgeInfo.progress
            progressBar.visibility = View.VISIBLE
        } else {
            // Hidden when either value is zero or less, or when ContentUtils reports the content
            // as expired.
            progressBar.visibility = View.GONE
        }

        // New badge if necessary
        if (badgeInfo.isNew) {
            badgeView.initChildren()
            badgeView.newItem.inflateView().visibility = View.VISIBLE
        }

        // The label is applied on every render, whichever badges were shown.
        BadgeBinder.applyBadgeLabel(ctxData, badgeView)
    }
}
