/*
 * Binds an episode's inline info panel on TV: on each bind the base presenter calls
 * doBindItemState and then doBindModel, which fill the series fields through SeriesViewBinder and
 * then set up the play, more-info and record buttons. The play button reports action 1 to the
 * shared ContentActionListener, the more-info button reports action 2, and a record change with a
 * true value reports action 3. Each bind rebuilds the focus chains, the focus capture and the
 * spoken descriptions, and a record change rebinds the whole panel. The view holder exposes its
 * CardImageLoader and image container, so the base class can attach the inline playback overlay
 * and remove it again.
 */
package app.tv.cards

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.leanback.widget.Action
import androidx.leanback.widget.Presenter
import app.animation.DimenIds2
import app.animation.LayoutIds
import app.animation.StringIds
import app.animation.ViewIds
import app.captions.ReceiverOwner as PlaybackUtils
import app.channel.switching.CardImageLoader
import app.channel.switching.ProgramInfoView
import app.content.dictionary.Dictionary as ClientDictionary
import app.content2.MovieLoader
import app.episodes.view.SeriesView
import app.episodes.view.SeriesViewBinder
import app.recording.KeyShortcutPresenter
import app.recordings.manage.BoolIntListener
import app.recordings.manage.RecordingButtonBinder
import app.track.model.StringUtils
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import com.symerex.client.connect.tv.presenters.details.InfoRowContainerView
import java.util.Locale

/**
 * Fixes the layout to the episodes inline info module and passes playbackEnabled to the base
 * class, where it gates both the overlay binding and the focus listeners. Here it also picks
 * record type 1 or 2.
 */
class EpisodeInfoPresenter(activity: Activity, tvRecordButtonPresenter: KeyShortcutPresenter, listener: ContentActionListener,
                           playbackEnabled: Boolean)
    : BaseInfoPresenter<MovieLoader, EpisodeInfoPresenter.EpisodeInfoViewHolder>(
        activity,
        tvRecordButtonPresenter,
        LayoutIds.tv_episodes_inline_info_module,
        listener,
        playbackEnabled) {

    /**
     * One binder instance serves every view holder this presenter binds. It fills the series
     * fields on normal binds and again after a record change.
     */
    private val binder = SeriesViewBinder()

    override fun doBindItemState(viewHolder: EpisodeInfoViewHolder, data: MovieLoader) {
        binder.bindSeries(viewHolder, data)
    }

    /**
     * Runs on every bind and again from the record listener, so each run replaces the button click
     * listeners instead of adding to them.
     */
    private fun bindEpisode(holder: EpisodeInfoViewHolder, model: MovieLoader) {
        val episode = model.content!!
        // A placeholder gets a play button that sends action 1 and a hidden more-info button. In
        // this branch the record button is neither bound nor focus-tracked, and no description is
        // set.
        if (episode.isPlaceholder) {
            holder.playButton.visibility = View.VISIBLE
            holder.playButton.setOnClickListener { actionListener.onAction(Action(1L), episode) }
            holder.moreInfoButton.visibility = View.GONE
            updateFocusChain(holder)
        } else {
            // episode may be playable
            holder.playButton.visibility = if (PlaybackUtils.canPlay(episode)) View.VISIBLE else View.GONE
            // Pressing play also clears the selected state of the record and more-info buttons, so
            // neither keeps a selected look afterwards.
            holder.playButton.setOnClickListener {
                actionListener.onAction(Action(1L), episode)
                // Set record button to be unselected
                holder.recordingButton.isSelected = false
                // More info button is unselected as well
                holder.moreInfoButton.isSelected = false
            }

            // episode may have more info
            holder.moreInfoButton.visibility = View.VISIBLE
            // The text must be set before setButtonDescription runs below, because the description
            // starts with the button's current text.
            holder.moreInfoButton.text = ClientDictionary.getInstance().getString(StringIds.series_info_button_title)
            // This click reads model.content when the click happens, not the episode captured at
            // bind time.
            holder.moreInfoButton.setOnClickListener {
                actionListener.onAction(Action(2L), model.content!!)
                // Set record button and play button to be unselected
                holder.recordingButton.isSelected = false
                holder.playButton.isSelected = false
            }

            // One listener is shared by the record button and the info-row key interceptor. A true
            // value rebinds the series fields and the episode, which reruns this method and
            // replaces this listener, and then sends action 3. On any value, focus then moves to
            // the first visible button among record, play and info.
            val recordingListener = object : BoolIntListener {
                override fun onChanged(value: Boolean, buttonState: Int) {
                    if (value) {
                        binder.bindSeries(holder, model)
                        doBindModel(holder, model)
                        // If episode's info panel is loaded in the middle of its playback, make sure the inline player is displayed.
                        val playbackSubscription = holder.playbackHelper.subscription
                        if (playbackSubscription != null && !playbackSubscription.isUnsubscribed) {
                            holder.landscapeImage.visibility = View.GONE
                            holder.getBackdropView().visibility = View.GONE
                            holder.getCardContainer().visibility = View.VISIBLE
                        }
                        actionListener.onAction(Action(3L), model.content!!)
                    }
                    // When the record button updates its visibility,
                    // request focus in the following order: record > play > info
                    if (holder.recordingButton.visibility == View.VISIBLE) {
                        holder.recordingButton.requestFocus()
                    } else if (holder.playButton.visibility == View.VISIBLE) {
                        holder.playButton.requestFocus()
                    } else if (holder.moreInfoButton.visibility == View.VISIBLE) {
                        holder.moreInfoButton.requestFocus()
                    }
                }
            }

            // Type 1 is used when inline playback is enabled, otherwise type 2. The key
            // interceptor on the info row gets the same episode and listener but no type.
            val recordType = if (playbackEnabled) 1 else 2
            recordButtonPresenter.bindWithOptions(holder.recordingButton, episode, recordType, recordingListener)
            recordButtonPresenter.attachKeyInterceptor(holder.infoRowContainer, episode, recordingListener)

            // The chain runs play, record, more-info over the visible buttons only. The first
            // button's left target and the last button's right target point to themselves, so left
            // and right presses stop at the ends.
            updateFocusChain(holder)
            // This call must come after the setOnClickListener calls above. It reads each view's
            // current click listener by reflection and wraps it, so a click first stores the
            // focused id, which the base class uses to restore focus when the same position is
            // bound again.
            trackFocusAndClick(holder.playButton, holder.moreInfoButton, holder.recordingButton)

            // Add content description
            setButtonDescription(holder.playButton, episode)
            setButtonDescription(holder.recordingButton, episode)
            setButtonDescription(holder.moreInfoButton, episode)
        }
    }

    /**
     * Builds the spoken description from the season and episode tokens. For example, with season
     * "2" and episode "5" all five parts are joined. If either token is empty and the subtitle
     * equals the title, only the button text and subtitle are used, so the name is not read twice.
     */
    private fun setButtonDescription(button: AnimatedButton, episode: ContentData) {
        val seasonNumber = TokenTranslationMaps.translateContent("season_num", episode)
        val episodeNumber = TokenTranslationMaps.translateContent("episode_num", episode)
        val hasSeasonNumber = StringUtils.isNotEmpty(seasonNumber)
        val hasEpisodeNumber = StringUtils.isNotEmpty(episodeNumber)
        if (hasSeasonNumber && hasEpisodeNumber) {
            // Button Text, Series Title, "Season", Season Number, "Episode", Episode Number, Episode Title
            button.contentDescription = StringUtils.concat(button.text,
                    episode.subtitle,
                    ClientDictionary.getInstance().getString(StringIds.season_full_text).lowercase(Locale.getDefault()) + seasonNumber,
                    ClientDictionary.getInstance().getString(StringIds.episode_text) + episodeNumber,
                    TokenTranslationMaps.translateContent("title", episode))
        } else if (episode.subtitle == TokenTranslationMaps.translateContent("title", episode)) { // Season or episode number is missing
            // Button Text, Series Title, Episode Title
            button.contentDescription = StringUtils.concat(button.text, episode.subtitle)
        } else {// Button Text, Series Title, Episode title
            button.contentDescription = StringUtils.concat(button.text, episode.subtitle, TokenTranslationMaps.translateContent("title", episode))
        }
    }

    /**
     * Fixes the left-to-right order that the base helper applies to this layout's buttons.
     */
    private fun updateFocusChain(holder: EpisodeInfoViewHolder) {
        updateFocusChain(holder.playButton, holder.recordingButton, holder.moreInfoButton)
    }

    /**
     * Called by the base onBindViewHolder after doBindItemState, and called directly by the record
     * listener.
     */
    override fun doBindModel(viewHolder: EpisodeInfoViewHolder, data: MovieLoader) {
        bindEpisode(viewHolder, data)
    }

    override fun createViewHolder(root: View): ViewHolder {
        return EpisodeInfoViewHolder(root)
    }

    /**
     * Maps layout views onto the getters the series binder uses. The network logo serves as
     * getLandscapeImageView, the landscape image serves as getPosterView, and the poster image
     * view serves as the backdrop.
     */
    class EpisodeInfoViewHolder(root: View) : Presenter.ViewHolder(root), SeriesView, ProgramInfoView {
        val infoRowContainer: InfoRowContainerView = root.findViewById(ViewIds.info_row_container)
        private val networkLogo: ImageView = root.findViewById(ViewIds.img_network_logo)
        private val nameView: TextView = root.findViewById(ViewIds.info_module_title)
        private val metaView: TextView = root.findViewById(ViewIds.episode_metadata)
        private val descriptionView: TextView = root.findViewById(ViewIds.info_module_description)
        private val castView: TextView? = null

        val landscapeImage: ImageView = root.findViewById(ViewIds.info_module_landscape_image)
        private val backdropView: ImageView = root.findViewById(ViewIds.info_module_poster_image)

        private val titleView: TextView = root.findViewById(ViewIds.episode_title)
        val subtitleView: TextView? = null
        val playButton: AnimatedButton = root.findViewById(ViewIds.info_module_btnplay)
        val recordingButton: AnimatedButton = root.findViewById(ViewIds.info_module_btnrecording)
        val moreInfoButton: AnimatedButton = root.findViewById(ViewIds.info_module_btnmoreinfo)

        private val cardRoot: View = root.findViewById(ViewIds.info_module_description_area)
        private val progressBar: ProgressBar = root.findViewById(ViewIds.tv_info_module_prgbar)
        private val cardContainer: ViewGroup = root.findViewById(ViewIds.inline_player)
        /**
         * The image container is where the base class attaches its overlay attach listener, and
         * the view it hides the overlay from on unbind.
         */
        override val rootView: ViewGroup = root.findViewById(ViewIds.image_container)
        val playbackHelper: CardImageLoader = CardImageLoader()

        private val r = root.resources
        private val imageWidth = r.getInteger(DimenIds2.tv_poster_image_width)
        private val imageHeight = r.getInteger(DimenIds2.tv_poster_image_height)

        /**
         * Returns the same CardImageLoader as playbackHelper, so the overlay the base class
         * manages and the subscription checked in the record listener belong to one object.
         */
        override val infoPanel: CardImageLoader
            get() = playbackHelper

        override fun getLandscapeImageView(): ImageView = networkLogo
        override fun getNameView(): TextView = nameView
        override fun getMetaView(): TextView = metaView
        override fun getDescriptionView(): TextView = descriptionView
        /** The TV episode card shows no cast. */
        override fun getCastView(): TextView? = castView
        override fun getPosterView(): ImageView = landscapeImage
        override fun getBackdropView(): ImageView = backdropView
        override fun getTitleView(): TextView = titleView
        override fun getCardRoot(): View = cardRoot
        override fun getProgressBar(): ProgressBar = progressBar
        override fun getCardContainer(): ViewGroup = cardContainer
        /** The TV episode card has no divider. */
        override fun getDividerView(): TextView? = null

    }
}
