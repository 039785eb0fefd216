/*
 * Fills a channel info panel for one content item: channel number, title, episode or year line,
 * parental rating, HD marker, airtime and logo. bindContent chooses where program metadata comes
 * from by content kind. It can be the item's own program, the item itself for VOD, or the active
 * playback session when that session plays the same content id. Otherwise an asynchronous session
 * fetch runs, and ProgramInfoUpdater binds its result. After a fetch the visible panel text goes
 * into textSubject, is debounced for 400 ms and is passed to the home cache's announce call.
 */
package app.channel.switching

import android.view.View
import android.widget.TextView
import app.analytics.RemoteLogHub
import app.animation.StringIds
import app.base.AppStrings
import app.content.AppUtils as TitleUtils
import app.data.tokens.TemplateRenderer as MetadataFormatter
import app.content.dictionary.Dictionary
import app.content.util.ContentUtils
import app.di.AppComponent
import d.a.a.a.b.epg.ChannelItem
import app.image.ChannelLogoLoader
import app.captions.MediaSessionManager as MediaSessionHolder
import app.playback.session.PlaybackSessionProvider as PlaylistProvider
import app.subscribe.TimeUtil
import app.browse.paging.BrowseHelper as ViewUtils
import app.track.model.CollectionUtils as MobiUtil
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class ProgramInfoPresenter {

    /**
     * Holds only the latest fetch started by bindContent; each new fetch replaces the reference.
     */
    var subscription: Subscription? = null

    @JvmField var textSubscription: Subscription? = null

    /**
     * Logger to show errors
     */
    val logger = RemoteLogHub.getInstance()

    /**
     * ProgramInfoUpdater sends one summary per fetched program; with the 400 ms debounce, texts
     * arriving 300 ms apart yield only the last one, 400 ms after it arrives.
     */
    val textSubject = PublishSubject.create<String>()

    init {
        // Collects the panel text via debounce and announces it
        textSubscription = textSubject
            .debounce(400, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.computation())
            .subscribe(SearchHistoryAction.INSTANCE)
    }

    /**
     * Extract text content from a [TextView] if visible.
     *
     * @param textView the view to extract text
     * @return the extracted text in view if visible on screen; `null` otherwise.
     */
    fun getVisibleText(textView: TextView): String? {
        // INVISIBLE or GONE views give null, so joined summaries skip them; a non-empty
        // contentDescription wins over the displayed text.
        return if (textView.visibility == View.VISIBLE) {
            if (MobiUtil.isNotEmpty(textView.contentDescription)) textView.contentDescription.toString() else textView.text.toString()
        } else null
    }


    /**
     * The series title view's contentDescription is set to the content id, not to readable text.
     */
    fun bindMetadata(programContent: ContentData, holder: ChannelInfoViewHolder) {
        val title = TitleUtils.getTitleWithLanguage(programContent)
        ViewUtils.setOptionalText(holder.seriesTitleView, title)
        holder.seriesTitleView.contentDescription = programContent.contentId
        val programInfo: String
        val programInfoAccessible: String
        // Content whose skuIds contain "movies" shows only its year; anything else, including null
        // skuIds, shows season/episode and title with a separate screen-reader wording.
        val isVod = programContent.skuIds != null && programContent.skuIds!!.contains("movies")
        if (isVod) {
            programInfo = MetadataFormatter.render(programContent, "{year}")
            programInfoAccessible = programInfo
        } else {
            programInfo = MetadataFormatter.render(programContent, "{season_and_episode} - {title}")
            programInfoAccessible = MetadataFormatter.render(
                programContent,
                "{season_and_episode_accessibility} - {title}"
            )
        }
        // Hidden when empty or when it only repeats the title, ignoring case; e.g. title "Evening
        // News" with info "evening news" leaves the view GONE.
        if (MobiUtil.isNotEmpty(programInfo) && programInfo.toLowerCase() != title.toLowerCase()) {
            holder.programInfoView.text = programInfo
            holder.programInfoView.contentDescription = programInfoAccessible
            holder.programInfoView.visibility = View.VISIBLE
        } else {
            holder.programInfoView.visibility = View.GONE
        }
        val rating =
            TokenTranslationMaps.translateContent("parental_guidance_rating", programContent)
        val media =
            TokenTranslationMaps.translateContent("media_aspect_ratio", programContent)
        // The rating view is shown even when the translated rating is empty.
        holder.parentalRatingView.visibility = View.VISIBLE
        holder.parentalRatingView.text = rating
        // Only the aspect token "16x9" shows the quality view with the localized HD description;
        // any other value, null included, hides it.
        if ("16x9" == media) {
            holder.mediaQualityView.visibility = View.VISIBLE
            val component = AppManager.getComponent() as AppComponent.RestClientComponent
            holder.mediaQualityView.contentDescription =
                component.clientDictionary.getString(AppStrings.accessibility_hd)
        } else {
            holder.mediaQualityView.visibility = View.GONE
        }
    }

    /**
     * A null holder is ignored. Only the final branch is asynchronous, finishing later through
     * ProgramInfoUpdater.
     */
    fun bindContent(holder: ChannelInfoViewHolder?, data: ContentData) {
        if (holder == null) {
            return
        }
        val dataType = data.dataType
        // Airing or catch-up items carry their own program: the channel is found by its channel_id
        // and the program is converted to ContentData before binding.
        if (dataType == ContentData.Type.PROGRAM && (data.isOnAir || data.isCatchupEnabled)) {
            val services = AppManager.getModels()
            bindChannel(services.getChannelManager().getChannelById(data.program.channel_id), holder)
            val programContent = ContentUtils.programToContentData(data.program)
            bindMetadata(programContent, holder)
            bindProgramTime(data, holder)
        } else if (data.isVod) {
            holder.channelNumView.visibility = View.GONE
            bindMetadata(data, holder)
        } else {
            var channel: ChannelItem? = null
            // An unselected non-recording uses its attached channel info; otherwise the
            // recording's channel_id is looked up, and a missing recording or id leaves channel
            // null, so bindChannel changes nothing.
            if (!data.selected && !data.isRecording) {
                channel = data.channelInfo
            } else {
                val recording = data.recording
                if (recording != null && !MobiUtil.isEmpty(recording.channel_id)) {
                    val channelId = recording.channel_id
                    val services = AppManager.getModels()
                    channel = services.getChannelManager().getChannelById(channelId)
                }
            }
            bindChannel(channel, holder)
            val playback = MediaSessionHolder.getInstance().playbackSession
            // When the active session already plays this content id, its program content is reused
            // instead of starting a fetch.
            if (playback?.programModel != null) {
                val playedContent = playback.currentContent
                if (playedContent?.contentId == data.contentId) {
                    val programContent = playback.programContent
                    bindMetadata(programContent, holder)

                    //binding logo if data type is individualRecording und not selected.
                    if (data.isRecording && !data.selected) {
                        ChannelLogoLoader.loadContentLogo(data, holder.channelLogoView)
                        return
                    }
                    // Airtime is bound only for selected items and non-recordings, the same rule
                    // ProgramInfoUpdater follows.
                    val programData = playback.programContent
                    bindProgramTime(programData, holder)
                    ChannelLogoLoader.loadContentLogo(data, holder.channelLogoView)
                    return
                }
            }
            // Individual recordings are requested as RECORDING, everything else as LIVE, with
            // catch-up turned off on the request.
            val type: MediaConstants.MEDIA_TYPE = if (data.dataType == ContentData.Type.INDIVIDUAL_RECORDING) {
                MediaConstants.MEDIA_TYPE.RECORDING
            } else {
                MediaConstants.MEDIA_TYPE.LIVE
            }
            val playbackRequest = PlaylistProvider.PlaybackRequest(type, data.contentId)
            playbackRequest.catchupEnabled = false
            val providerObservable =
                playbackRequest.build()
                    .createSessionModel()
            // The session is built on an io thread and views are updated on the main thread; the
            // logo load below runs at once, before the fetch completes.
            subscription = providerObservable
                .map(PlaybackProgramSelector.INSTANCE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ProgramInfoUpdater(this, holder, data),
                    ProgramFetchErrorHandler(this, type)
                )
        }

        // Reached by the program, VOD and fetch paths; the reused-session path loads the logo
        // itself and returns early.
        ChannelLogoLoader.loadContentLogo(data, holder.channelLogoView)
    }

    /**
     * A null channel leaves the number view in whatever state it already had.
     */
    fun bindChannel(channel: ChannelItem?, holder: ChannelInfoViewHolder) {
        if (channel == null) {
            return
        }
        // When the flag is on, screen readers hear the channel title, a localized channel word and
        // the number, joined with spaces.
        if (FeatureFlags.showChannelNumbers) {
            holder.channelNumView.visibility = View.VISIBLE
            val channelNumber = ContentUtils.formatChannelNumber(channel)
            holder.channelNumView.text = channelNumber
            val dictionary = Dictionary.getInstance()
            holder.channelNumView.contentDescription = MobiUtil.listToSpacedString(
                channel.title,
                dictionary.getString(StringIds.accessibility_channel),
                channelNumber
            )
        } else {
            holder.channelNumView.visibility = View.GONE
        }
    }

    fun bindProgramTime(programData: ContentData, holder: ChannelInfoViewHolder) {
        // Any other case, including a null program, hides the airtime view.
        if (programData.program != null &&
            (programData.isOnAir || programData.isCatchupEnabled)
        ) {
            val formattedTime = StringBuilder()
            formattedTime.append(
                TimeUtil.formatRange(
                    programData.program.start_time * 1000,
                    programData.program.end_time * 1000,
                    0
                )
            )
            // The start date is appended only when its "MMM dd" form differs from the current
            // server date, so a program that began the previous day gets its date after the range,
            // while one starting today shows the range alone.
            val nowFormat = "MMM dd"
            val now = TimeUtil.formatMillis(nowFormat, TimeUtil.serverNowMillis())
            val from = TimeUtil.formatMillis(nowFormat, programData.program.start_time * 1000)
            if (!from.equals(now, ignoreCase = true)) {
                formattedTime.append(", ")
                formattedTime.append(from)
            }
            val formattedValue = formattedTime.toString()
            holder.airtimeInfoView.text = formattedValue
            val component = AppManager.getComponent() as AppComponent.RestClientComponent
            val accessible = component.clientDictionary
                .getString(StringIds.accessibility_time_dash_replacement_word)
            // Every hyphen is replaced with a localized word so screen readers speak the range
            // instead of a dash.
            holder.airtimeInfoView.contentDescription = formattedValue.replace("-", accessible)
            holder.airtimeInfoView.visibility = View.VISIBLE
        } else {
            holder.airtimeInfoView.visibility = View.GONE
        }
    }

    /**
     * Announce the collected panel text.
     */
    internal class SearchHistoryAction : Action1<String> {
        /**
         * Called from the debounce timer on a background scheduler, not the main thread.
         */
        override fun call(keyword: String) {
            val services = AppManager.getModels()
            services.getHomeCache().announce(keyword)
        }

        companion object {
            val INSTANCE = SearchHistoryAction()
        }
    }
}
