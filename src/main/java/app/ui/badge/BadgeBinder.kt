/*
 * Works out which status, recording, availability and progress badges a content item should show,
 * then applies them to a BadgeView and ProgressBar. bindBadges first hides every badge on the
 * calling thread. It then computes a BadgeInfo on the io scheduler, using the shared-ref path for
 * SHARED_REF and SHARED_REF_SEARCH_HIT items and the general path for all other items. A non-empty
 * result goes to BadgeRenderAction on the main thread, and any error goes to a handler that only
 * logs it. Both paths use the binder's single BadgeStore for recording state, availability and
 * recents lookups, and the companion methods can be called directly for the new and debug badges.
 */
package app.ui.badge

import android.view.View
import android.widget.ProgressBar
import app.analytics.RemoteLogHub
import app.base.AppStrings
import app.content.AppUtils
import d.a.a.recents.RecentsEntry
import app.settings.AppConfigOverrides
import app.subscribe.DateTimeUtil
import app.track.model.StringUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.presenters.BadgeView
import com.symerex.client.connect.core.recording.RecordingUtils
import rx.Completable
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Binds [ContentData] to a [BadgeView], asynchronously resolving status/recording/progress
 * off the main thread.
 */
internal class BadgeBinder {

    /**
     * One store per binder, and both computation paths call it from io-scheduler threads, so
     * anything it keeps is shared by every bind made through this instance.
     */
    private val badgeCache = BadgeStore()

    /**
     * Returns the live subscription. The hides below run synchronously before it returns, so
     * badges from an earlier bind are cleared before the new state arrives, and they stay hidden
     * if computation fails or finds nothing. A non-null disableLeadingSpaceAfterBadges is used as
     * the container whose content description receives the badge accessibility text.
     */
    fun bindBadges(
        badgeView: BadgeView,
        progressBar: ProgressBar,
        content: ContentData,
        suppressUpcomingBadge: Boolean,
        disableLeadingSpaceAfterBadges: android.view.View?
    ): rx.Subscription {
        // Hide all badges up front.
        badgeView.recordingItem.hide()
        badgeView.scheduleItem.hide()
        badgeView.liveItem.hide()
        badgeView.newItem.hide()
        badgeView.upcomingItem.hide()
        badgeView.debugItem.hide()
        badgeView.newEpisodeItem.hide()
        badgeView.justAddedItem.hide()
        // The bar stays GONE unless BadgeRenderAction finds a positive progress and duration on
        // unexpired content.
        progressBar.visibility = View.GONE

        // Compared against each computed state; a match skips rendering.
        var previousBadgeInfo: BadgeInfo? = null

        // All computation runs off the main thread.
        return Single.defer {
            // Deferred, so the dataType check and every BadgeStore and AppUtils lookup happen at
            // subscription time on the io thread rather than on the caller. Any exception thrown
            // here reaches BadgeErrorHandler.
            val badgeInfo = when (content.dataType) {
                ContentData.Type.SHARED_REF,
                ContentData.Type.SHARED_REF_SEARCH_HIT ->
                    action0SharedRefHit(content)
                else ->
                    action0CVHChildren(content)
            }
            // Downstream treats this BadgeInfo as empty when status and recordingStatus are both
            // empty, progress is not above zero and isNew is false. A duration on its own never
            // triggers a render.
            Single.just(badgeInfo)
        }.subscribeOn(Schedulers.io())
            .flatMapCompletable { badgeInfo ->
                if (!(badgeInfo.status.isNotEmpty() || badgeInfo.recordingStatus.isNotEmpty() || badgeInfo.progress > 0 || badgeInfo.isNew)) {
                    // Nothing to render.
                    Completable.complete()
                } else if (badgeInfo == previousBadgeInfo) {
                    Completable.complete()
                } else {
                    // BadgeRenderAction touches views, so only it is subscribed on the main
                    // thread, while the computation above stays on io.
                    Completable.fromAction(BadgeRenderAction(badgeView, progressBar, content, suppressUpcomingBadge, badgeInfo))
                        .subscribeOn(AndroidSchedulers.mainThread())
                }
            }
            .subscribe({
                // Runs on completion whether or not anything was rendered.
                val container = disableLeadingSpaceAfterBadges
                // The description is rewritten only when a container was passed and the home cache
                // is enabled.
                if (container != null && AppManager.getModels().homeCache.isEnabled()) {
                    val accessibilityString = badgeView.accessibilityInfo
                    // Every "{}" placeholder is replaced with the badge view's accessibility text,
                    // so "Title {}" with "Live" becomes "Title Live". A description without the
                    // placeholder is left unchanged, which also means a second bind changes
                    // nothing.
                    container.setContentDescription(
                        container.getContentDescription().toString().replace("{}", accessibilityString)
                    )
                }
            }, BadgeErrorHandler)
    }

    /**
     * Resolves badge state for all content other than shared-ref hits: status from
     * [ContentData.isOnAir] / [ContentData.isUpcoming], recording and availability state,
     * and progress/duration while the user is not out of home.
     */
    private fun action0CVHChildren(ctxData: ContentData): BadgeInfo {
        var value: Long
        var progress: Int
        val badgeInfo = BadgeInfo()

        // On-air wins, so an item that is both on air and upcoming gets "live". An item that is
        // neither keeps the default status.
        if (ctxData.isOnAir) {
            badgeInfo.status = "live"
        } else if (ctxData.isUpcoming) {
            badgeInfo.status = "upcoming"
        }

        // Recording state.
        badgeCache.applyRecordingState(badgeInfo, ctxData)
        // Here recording state is applied before availability, the reverse of the order in the
        // shared-ref path.
        badgeCache.applyAvailability(badgeInfo, ctxData)

        // While the user is out of home, progress and duration keep their BadgeInfo defaults.
        if (!AppUtils.isUserOutOfHome()) {
            // Progress and duration data
            if (ctxData.isRecording()) {
                val recShred = ctxData.recording
                // A recording's duration is end minus start, so start 1000 and end 4600 gives
                // 3600. The !! requires recording to be non-null whenever isRecording() is true;
                // otherwise the throw ends in BadgeErrorHandler.
                value = recShred!!.end_time - recShred.start_time
                // The saved position is looked up by contentId in every branch; only the source of
                // the duration differs.
                progress = AppUtils.getSavedPosition(ctxData.contentId).toInt()
            } else {
                val programShred = ctxData.program
                if (programShred != null) {
                    value = programShred.duration
                    progress = AppUtils.getSavedPosition(ctxData.contentId).toInt()
                } else {
                    // With neither a recording nor a program, the item's own duration is used.
                    value = ctxData.duration
                    progress = AppUtils.getSavedPosition(ctxData.contentId).toInt()
                }
            }
            // Narrowing Long to Int keeps the low 32 bits, so a duration above Int.MAX_VALUE
            // wraps.
            badgeInfo.duration = value.toInt()
            badgeInfo.progress = progress
        }
        return badgeInfo
    }

    /**
     * Resolves badge state for shared-ref hits (`SHARED_REF`,
     * `SHARED_REF_SEARCH_HIT`) from their shared-ref assets, or from the search-hit assets
     * when there are none, and takes progress from the most recent recents entry.
     */
    private fun action0SharedRefHit(
            cd: ContentData): BadgeInfo {
        val badgeInfo = BadgeInfo()
        var hasLive = false
        var hasUpcoming = false
        var hasVod = false
        var hasCatchup = false
        var hasExpired = false

        // Items with children are judged by the children's flags. Items without children are
        // judged by comparing hinted asset times with server time.
        val matchingChildren = cd.getChildren()
        if (!matchingChildren.isEmpty()) {
            // Check for recordings
            val shutterRef = cd.contentId
            val recordShredList = RecordingUtils.getRecordingsForSharedRef(shutterRef)

            // True when any recording for this shared ref is playable, which blocks the upcoming
            // flag for every program child.
            val recordedAvail = recordShredList.find { RecordingUtils.isRecordingPlayable(it) } != null

            matchingChildren.forEach { matchingChild ->
                if ("program".equals(matchingChild.refType, ignoreCase = true)) {
                    hasLive = hasLive || matchingChild.isOnAir
                    // This is reassigned for each child, so a playable recording keeps hasUpcoming
                    // false regardless of order. Without one, it is an OR over the program
                    // children.
                    hasUpcoming = !recordedAvail && (hasUpcoming || matchingChild.isUpcoming)
                    hasCatchup = hasCatchup || matchingChild.isCatchupAvailable
                } else if ("vod".equals(matchingChild.refType, ignoreCase = true)) {
                    hasVod = true
                }
            }
        } else {
            val serverTime = DateTimeUtil.serverNowSeconds()
            val hintedAssets = cd.getHintedAssets()
            hintedAssets.forEach { shrefAsset ->
                if ("program".equals(shrefAsset.ref_type, ignoreCase = true)) {
                    // An asset is live when start <= now < end. At now == end it is neither live
                    // nor expired, so start 900, end 1000 and now 1000 set no flag.
                    hasLive = hasLive || (shrefAsset.start_time <= serverTime && serverTime < shrefAsset.end_time)
                    hasUpcoming = hasUpcoming || (shrefAsset.start_time > serverTime)
                    // hasExpired is set only on this path, and hasCatchup only on the children
                    // path.
                    hasExpired = hasExpired || (shrefAsset.end_time < serverTime)
                } else if ("vod".equals(shrefAsset.ref_type, ignoreCase = true)) {
                    hasVod = true
                }
            }
        }

        // Live wins. Upcoming is shown only when no VOD, catch-up or expired asset exists, so one
        // upcoming program plus one VOD asset gives no status.
        if (hasLive) {
            badgeInfo.status = "live"
        } else if (hasUpcoming && !hasVod && !hasCatchup && !hasExpired) {
            badgeInfo.status = "upcoming"
        }
        badgeCache.applyAvailability(badgeInfo, cd)
        // Check Children for a match
        // If match, use that childs progress

        var currentRecItem: RecentsEntry? = null

        // Progress candidates come from the same source as the status: child contentIds, or hinted
        // asset ref_ids when there are no children.
        val childIdsForProgress: List<String> = if (cd.getChildren().isNotEmpty()) cd.getChildren().map { it.contentId } else
            cd.getHintedAssets().map { it.ref_id }

        for (childId in childIdsForProgress) {
            val recEntry = badgeCache.recents.findEntry(childId)
            // Keeps the newest entry by creation_time. While nothing is held, each lookup result
            // is taken, even a null one. After that, only a non-null entry with a strictly later
            // time replaces it, so ties keep the earlier id, and times 5, missing and 9 end at 9.
            if (currentRecItem == null || (recEntry != null && recEntry.item.creation_time > (currentRecItem?.item?.creation_time ?: 0L))) {
                currentRecItem = recEntry
            }
        }
        // The parent's own entry is used only when no child id produced one.
        if (currentRecItem == null) {
            // See if we have a record for the parent.
            currentRecItem = badgeCache.recents.findEntry(cd.contentId)
        }

        if (currentRecItem != null) {
            val ritem = currentRecItem.item
            // Position and duration are parsed from strings, and an unparseable value becomes 0,
            // which keeps the progress bar hidden. Unlike the general path, this path does not
            // check whether the user is out of home.
            badgeInfo.progress = StringUtils.parseIntOrDefault(ritem.current_stream_position, 0 /*default*/)
            badgeInfo.duration = StringUtils.parseIntOrDefault(ritem.duration, 0 /*default*/)
        }

        // Here recording state is applied last, after availability and progress.
        badgeCache.applyRecordingState(badgeInfo, cd)

        return badgeInfo
    }

    /**
     * Logs the throwable's string form at DEBUG under "Badges" and does not rethrow, so a failed
     * bind ends quietly with all badges still hidden.
     */
    private object BadgeErrorHandler : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            RemoteLogHub.getInstance().log("Badges", EventConstants.LogLevel.DEBUG, "Error binding badges: $throwable")
        }
    }

    companion object {

        /**
         * Show "new" badge.
         * @param cd the ContentData to use as a base
         */
        @JvmStatic fun showNewBadge(cd: ContentData?, badgeView: BadgeView?) {
            if (null == cd || null == badgeView)
                return

            // The debug label is applied even when no new badge follows.
            applyBadgeLabel(cd, badgeView)

            val serverTime = DateTimeUtil.serverNowSeconds()
            val expirationTime = cd.expiresAt

            // Only an expiresAt already in the past can qualify; a future or equal time shows
            // nothing.
            if (expirationTime < serverTime) {
                val timeSinceExpiration = serverTime - expirationTime
                // toDays truncates, so the window lasts just under three days: 200000 seconds
                // elapsed counts as 2 days and shows, while 259200 counts as 3 and does not.
                val days = TimeUnit.SECONDS.toDays(timeSinceExpiration)
                if (days <= 2) {
                    // Series always get the new-episode badge. Other items get just-added only for
                    // the CHANNEL or PROGRAM data types or MOVIE content, and nothing otherwise.
                    if ("series".equals(cd.refType, ignoreCase = true)) {
                        badgeView.initChildren()
                        badgeView.newEpisodeItem.inflateView().visibility = View.VISIBLE
                    } else {
                        when {
                            cd.dataType == ContentData.Type.CHANNEL || cd.dataType == ContentData.Type.PROGRAM || cd.contentType == ContentData.ContentType.MOVIE -> {
                                badgeView.initChildren()
                                badgeView.justAddedItem.inflateView().visibility = View.VISIBLE
                            }
                            else -> {}
                        }
                    }
                }
            }
        }

        /**
         * Applies the debug label (channel number, or ref type) to a BadgeView if the
         * content info badges preference is enabled.
         * Appends _SEARCH_HIT for content that is part of search results.
         */
        @JvmStatic fun applyBadgeLabel(cd: ContentData?, badgeView: BadgeView) {
            if (null == cd)
                return

            // The override is compared with true, so a false or absent value skips labelling and
            // leaves the existing debug text unchanged.
            val debugPrefOn = AppConfigOverrides.getBooleanOverride(AppStrings.pref_enable_content_info_badges)
            // Items whose contentId is "See More" are never labelled.
            if (debugPrefOn == true && "See More" != cd.contentId) {
                if (cd.dataType == ContentData.Type.CHANNEL) {
                    // Display channel number eg. CH 6
                    val strBuilder = StringBuilder("CH ")
                    val chItem = cd.channelInfo
                    if (chItem != null) {
                        strBuilder.append(chItem.channelNumber)
                    } else {
                        val chTile = cd.tile
                        if (chTile != null) {
                            strBuilder.append(chTile.channel_number)
                        }
                    }
                    badgeView.setDebugText(strBuilder.toString())
                } else {
                    // For example, a search hit with refType program gives "program_SEARCH_HIT".
                    val searchStr = if (cd.dataType == ContentData.Type.SHARED_REF_SEARCH_HIT) "_SEARCH_HIT" else ""
                    badgeView.setDebugText("${cd.refType}$searchStr")
                }
            }
        }
    }
}
