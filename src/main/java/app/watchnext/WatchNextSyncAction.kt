/*
 * Reconciles the Watch Next row with the latest recently watched list. It first reads every
 * existing program, keeping those whose internal provider id matches an incoming item, marking
 * unmatched browsable ones for deletion and setting non-browsable ones aside as hidden. After the
 * deletions, each incoming item either updates its matching browsable program when the playback
 * position has moved, or is built into a new program from its content data and recents entry and
 * inserted. Writes are skipped once canUseWatchNext is false, and a provider exception sets
 * providerFailed instead of propagating.
 */
package app.watchnext

import android.content.ContentUris
import android.net.Uri
import androidx.tvprovider.media.tv.TvContractCompat
import androidx.tvprovider.media.tv.WatchNextProgram
import app.data.tokens.TemplateRenderer
import app.deeplink2.DeepLinkUrls as PathHelper
import d.a.a.recents.RecentsEntry as Recent
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import rx.functions.Action1

class WatchNextSyncAction(private val watchNextManager: WatchNextManager) : Action1<List<ContentData>> {

    override fun call(data: List<ContentData>) {
        watchNextManager.logDebug("Insert new watch next data into content provider")

        val provider = watchNextManager.provider

        // Internal ids of the content that should stay in the row.
        val contentIds = data.map { content -> watchNextManager.run { content.internalId() } }.toHashSet()
        // Keyed by internal provider id; if two rows share an id, the one read last is kept here.
        val programsCreatedByTokenMap = HashMap<String, WatchNextProgram>()
        val watchNextHiddenPrograms = mutableListOf<Number>()
        val deletedPrograms = mutableListOf<Number>()

        // Sort existing programs into kept ones, hidden ones and others to delete.
        provider.queryPrograms { cursor ->
            val program = WatchNextProgram.fromCursor(cursor)

            // Determine which programs exist in recent TVPs.
            val internalProviderId = program.internalProviderId
            // A program with no internal provider id never matches, so it is handled like any
            // other unmatched row.
            if (internalProviderId != null && internalProviderId in contentIds) {
                programsCreatedByTokenMap[internalProviderId] = program
            } else if (program.isBrowsable) {
                // Browsable programs for content no longer in the list are removed; non-browsable
                // ones are only collected for the cap below.
                deletedPrograms += program.id
            } else {
                watchNextHiddenPrograms += program.id
            }
        }

        // Example: 25 hidden ids in cursor order give dropLast(20) = the first 5, which are
        // deleted, leaving the last 20.
        if (watchNextHiddenPrograms.size > 20) {
            watchNextManager.logDebug("Delete old hidden programs.")
            // Yay! We've reached our treshold. Delete old programs!
            deletedPrograms += watchNextHiddenPrograms.dropLast(20)
        }

        // Delete old programs
        deletedPrograms.forEach { provider.deleteProgram(it.toLong()) }

        // Runs on the main thread, where the sync listener's observeOn delivers the list.
        data.forEach {

            // Does a WatchNextPrograms exist that was created from content with content id == it?
            val existingProgram = programsCreatedByTokenMap[watchNextManager.run { it.internalId() }]

            // If yes, we don't need to create a program, but we may want to update it.
            if (existingProgram != null) {
                watchNextManager.logDebug("Program already exists... $it")

                // The update Action
                val onUpdate: (WatchNextProgram) -> Unit = { prog ->
                    if (watchNextManager.canUseWatchNext()) {
                        try {
                            val result = provider.context.contentResolver.update(
                                    ContentUris.withAppendedId(TvContractCompat.WatchNextPrograms.CONTENT_URI, prog.id),
                                    prog.toContentValues(), null, null
                            )
                            if (result < 1) {
                                watchNextManager.logDebug("Failed to update watch next program")
                            }
                        } catch (exception: Exception) {
                            watchNextManager.providerFailed = true
                        }
                    }
                    watchNextManager.logDebug("Program updated.")
                }

                // Hidden programs are left as they are, and a visible one is updated only when
                // createProgramFromRecent reports a changed position.
                if (existingProgram.isBrowsable) {
                    // No recents entry for this content means no update.
                    val recent = watchNextManager.recentsManager.getRecent(it.contentId)
                    val converted = if (recent != null) createProgramFromRecent(recent, existingProgram) else null

                    if (converted != null)
                        onUpdate.invoke(converted)
                    else
                        watchNextManager.logDebug("No update required.")
                } else {
                    watchNextManager.logDebug("Program is hidden, skip updates.")
                }
            } else {
                watchNextManager.logDebug("Adding program... $it")
                // A null result, from a failed deeplink, an unsupported content type or a missing
                // recents entry, means nothing is inserted.
                val converted = createProgramFromContentData(it)

                if (converted != null) {
                    if (watchNextManager.canUseWatchNext()) {
                        try {
                            val inserted = provider.context.contentResolver.insert(
                                    TvContractCompat.WatchNextPrograms.CONTENT_URI, converted.toContentValues()
                            )
                            if (inserted == null || inserted == Uri.EMPTY) {
                                watchNextManager.logDebug("Failed to insert program: $converted")
                            }
                        } catch (exception: Exception) {
                            watchNextManager.providerFailed = true
                        }
                    }
                }
            }
        }
    }

    /**
     * Create a WatchNextProgram from VOD/Program/Recording data
     * @return null if program creation failed.
     */
    private fun createProgramFromContentData(content: ContentData): WatchNextProgram? {
        val builder = WatchNextProgram.Builder()
        // Stays null unless the content is a movie or episode that also has a recents entry.
        var watchNextProgram: WatchNextProgram? = null

        content.apply {

            // The return inside apply leaves the whole function, so a deeplink failure yields
            // null.
            val uri: String = try {
                PathHelper.tvPlayUrl(this)
            } catch (exception: Exception) {
                watchNextManager.logDebug("Exception creating deeplink for $this. ex: $exception")
                return null
            }

            val poster = AppManager.getModels().restUrl.getThumbnailURL(description, 600, 600, true, imageUrl).toString()

            watchNextManager.logDebug("Conversion: uri=$uri")

            // Only movies and episodes become programs; any other content type returns null here.
            when (contentType) {
                ContentData.ContentType.MOVIE -> {
                    builder.setType(0) // movie
                    builder.setTitle(title)
                }
                ContentData.ContentType.EPISODE -> {
                    val episodeTitle = TemplateRenderer.render(this, "{series_name} {season_and_episode} - {title}")
                    builder.setType(3) // TV episode
                    builder.setTitle(episodeTitle)
                }
                else -> return watchNextProgram
            }

            // A program is built only when a recents entry exists, so content without one is never
            // inserted.
            watchNextManager.recentsManager.getRecent(contentId)?.apply {
                val watchNextType = TvContractCompat.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE

                // Seconds become milliseconds, so 5400 s gives 5,400,000 ms, and a missing value
                // gives 0; the Int product holds values only up to 2,147,483 s.
                val durationMillis = (item.duration?.toInt() ?: 0) * 1000 // this method uses ms
                val lastPlaybackPositionMillis = (item.current_stream_position?.toInt() ?: 0) * 1000 // this method uses ms

                val lastEngagementTimeUtc = item.creation_time

                val shortDescription = TokenTranslationMaps.translateContent("description", content)
                val posterArtUri = Uri.parse(poster)
                val intentUri = Uri.parse(uri)

                builder.setWatchNextType(watchNextType)
                builder.setLastEngagementTimeUtcMillis(lastEngagementTimeUtc)
                builder.setShortDescription(shortDescription)

                builder.setPosterArtUri(posterArtUri)
                builder.setLastPlaybackPositionMillis(lastPlaybackPositionMillis)

                builder.setDurationMillis(durationMillis)

                builder.setIntentUri(intentUri)
                // This id is what the next sync looks up in contentIds to find the program again.
                builder.setInternalProviderId(watchNextManager.run { content.internalId() })

                watchNextProgram = builder.build()
            }
        }

        return watchNextProgram
    }

    /**
     * @return null if no update required
     */
    private fun createProgramFromRecent(recent: Recent, existingProgram: WatchNextProgram): WatchNextProgram? {

        // Example: 90 s gives 90,000 ms, and if the stored position is already 90,000, no update
        // is built and null is returned.
        val currentStreamPositionMillis = (recent.item.current_stream_position?.toInt() ?: 0) * 1000 // Always in seconds, need in millis

        val existingPlaybackPosition = existingProgram.lastPlaybackPositionMillis

        if (currentStreamPositionMillis != existingPlaybackPosition) {
            // Copying from the existing program keeps its id and other fields, so onUpdate
            // rewrites the same row.
            val builder = WatchNextProgram.Builder(existingProgram)
            val currentEngagementTime = recent.item.creation_time
            builder.setLastPlaybackPositionMillis(currentStreamPositionMillis)
            builder.setLastEngagementTimeUtcMillis(currentEngagementTime)
            return builder.build()
        }

        return null
    }
}
