/*
 * Shows the inline info card for a movie in a Leanback row. Each card's views are looked up once
 * in a MovieViewHolder. Binding happens in two passes on that holder. doBindModel sets up the
 * buttons: visibility, labels, click listeners, the recording button, focus order and
 * accessibility text. doBindItemState passes the holder, through its MovieView getters, to a
 * MovieViewBinder that fills in the rest of the card. Button clicks become Leanback Action ids 1
 * or 2, which go to the shared actionListener together with the movie.
 */
package app.tv.cards

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.animation.DimenIds
import app.animation.LayoutIds
import app.animation.StringIds
import app.animation.ViewIds
import app.captions.ReceiverOwner as PlaybackUtils
import app.channel.switching.CardImageLoader
import app.channel.switching.ProgramInfoView
import app.content.dictionary.Dictionary
import app.content2.MovieDetailLoader
import app.episodes.view.CardView
import app.episodes.view.MovieView
import app.episodes.view.MovieViewBinder
import app.recording.KeyShortcutPresenter
import app.ui.inline.ContentItem
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.tv.presenters.details.InfoRowContainerView
import androidx.leanback.widget.RowPresenter

/**
 * Info module presenter for movies
 */
class MovieInfoPresenter(activity: Activity, tvRecordButtonPresenter: KeyShortcutPresenter, actionListener: ContentActionListener, playbackEnabled: Boolean)
    : BaseInfoPresenter<MovieDetailLoader, MovieInfoPresenter.MovieViewHolder>(activity, tvRecordButtonPresenter, LayoutIds.tv_movie_inline_info_module, actionListener, playbackEnabled) {

    /**
     * Created once in init and used by every holder this presenter binds; only doBindItemState
     * uses it.
     */
    internal val detailsHelper: MovieViewBinder

    /**
     * Finds each view once when the holder is built, so later binds never search the tree again.
     * The buttons, infoRowContainer and inlinePlayer are public because the presenter wires them
     * directly, while the rest are reached only through the interface getters.
     */
    class MovieViewHolder(root: View) : RowPresenter.ViewHolder(root), MovieView, ProgramInfoView {
        private val nameView: TextView
        private val cardRoot: View

        val playButton: AnimatedButton
        val recordingButton: AnimatedButton
        val moreInfoButton: AnimatedButton
        private val descriptionView: TextView
        private val progressBar: ProgressBar
        val infoRowContainer: InfoRowContainerView

        private val posterView: ImageView
        private val backdropView: ImageView
        private val metaView: TextView
        private val castView: TextView
        /**
         * The getter has no backing field, so it always returns null.
         */
        val subtitleView: TextView?
            get() = null
        private val landscapeImageView: ImageView
        val inlinePlayer: ViewGroup
        /**
         * Set to the image container view, not to the root passed to the holder.
         */
        override val rootView: ViewGroup
        /**
         * Each holder gets its own CardImageLoader; none is shared between cards.
         */
        override val infoPanel: CardImageLoader

        init {
            infoRowContainer = root.findViewById(ViewIds.info_row_container)
            landscapeImageView = root.findViewById(ViewIds.img_network_logo)
            nameView = root.findViewById(ViewIds.info_module_title)

            metaView = root.findViewById(ViewIds.info_module_metadata)

            cardRoot = root.findViewById(ViewIds.info_module_description_area)
            descriptionView = root.findViewById(ViewIds.info_module_description)
            castView = root.findViewById(ViewIds.info_module_crew)

            posterView = root.findViewById(ViewIds.info_module_landscape_image)
            backdropView = root.findViewById(ViewIds.info_module_poster_image)
            playButton = root.findViewById(ViewIds.info_module_btnplay)
            recordingButton = root.findViewById(ViewIds.info_module_btnrecording)
            moreInfoButton = root.findViewById(ViewIds.info_module_btnmoreinfo)

            progressBar = root.findViewById(ViewIds.tv_info_module_prgbar) as ProgressBar

            root.resources.getInteger(DimenIds.tv_poster_image_width)
            root.resources.getInteger(DimenIds.tv_poster_image_height)

            inlinePlayer = root.findViewById(ViewIds.inline_player)
            rootView = root.findViewById(ViewIds.image_container)
            infoPanel = CardImageLoader()
        }

        override fun getNameView(): TextView = nameView
        override fun getCardRoot(): View = cardRoot
        override fun getDescriptionView(): TextView = descriptionView
        override fun getProgressBar(): ProgressBar = progressBar
        override fun getPosterView(): ImageView = posterView
        override fun getBackdropView(): ImageView = backdropView
        override fun getMetaView(): TextView = metaView
        override fun getCastView(): TextView = castView
        override fun getLandscapeImageView(): ImageView = landscapeImageView
        /** The TV movie card has no divider. */
        override fun getDividerView(): TextView? = null
        /** The TV movie card has no badge container. */
        override fun getBadgeContainer(): ViewGroup? = null
    }

    init {
        detailsHelper = MovieViewBinder()
    }

    /**
     * Every card view gets a MovieViewHolder, which the typed doBindModel and doBindItemState
     * overrides rely on.
     */
    override fun createViewHolder(view: View): ViewHolder {
        return MovieViewHolder(view)
    }

    override fun doBindModel(holder: MovieViewHolder, model: MovieDetailLoader) {
        bindMovie(holder, model)
    }

    /**
     * content must be set, or the !! throws NullPointerException. A placeholder movie takes a
     * short path that returns early, so it skips the recording button, key interception, click
     * tracking and content descriptions; those are left as they already were.
     */
    internal fun bindMovie(holder: MovieViewHolder, data: MovieDetailLoader) {
        val movie = data.content!!
        val placeholder = movie.isPlaceholder
        if (placeholder) {
            holder.playButton.visibility = View.VISIBLE
            holder.playButton.setOnClickListener(InfoMoreClickListener(this, movie))
            holder.moreInfoButton.visibility = View.GONE
            // Focus order is refreshed here too, because the early return skips the call further
            // down.
            updateFocusChainFor(holder)
            return
        }

        // GONE rather than INVISIBLE, so a movie that cannot be played leaves no gap. The click
        // listener below is set even when the button is hidden.
        holder.playButton.visibility = if (PlaybackUtils.canPlay(movie)) View.VISIBLE else View.GONE
        holder.playButton.setOnClickListener(MovieClickListener(MOVIE_PLAY, this, movie))

        // With playback enabled the button reads as full details, otherwise as more info.
        holder.moreInfoButton.setText(Dictionary.getInstance().getString(if (playbackEnabled) StringIds.full_details_button_title else StringIds.more_info_button_title))

        holder.moreInfoButton.setOnClickListener(MovieClickListener(MOVIE_MORE, this, movie))


        // Passes 1 when playback is enabled and 2 when it is not.
        val btnType = if (playbackEnabled) 1 else 2
        // The same listener instance goes to both the button binding and the key interceptor, so
        // both report through one object.
        val recListener = PlaybackStateListener(this, holder, data, movie)
        recordButtonPresenter.bindWithOptions(holder.recordingButton, movie, btnType, recListener)
        recordButtonPresenter.attachKeyInterceptor(holder.infoRowContainer, movie, recListener)

        // Runs after every visibility above has been set.
        updateFocusChainFor(holder)

        trackFocusAndClick(holder.playButton, holder.moreInfoButton, holder.recordingButton)

        // Spoken text is the button's current label, two spaces, then the title; a "Play" label
        // and the title "Heat" give "Play  Heat". It is read after the setText and bindWithOptions
        // calls, so it uses the final labels.
        holder.playButton.contentDescription = holder.playButton.text.toString() + "  " + movie.title
        holder.recordingButton.contentDescription = holder.recordingButton.text.toString() + "  " + movie.title
        holder.moreInfoButton.contentDescription = holder.moreInfoButton.text.toString() + "  " + movie.title
    }

    /**
     * Fills the remaining views by passing this holder as a MovieView to the shared binder.
     */
    override fun doBindItemState(holder: MovieViewHolder, item: MovieDetailLoader) {
        detailsHelper.bindMovie(holder, item)
    }

    /**
     * Order passed is play, recording, then more info.
     */
    private fun updateFocusChainFor(holder: MovieViewHolder) {
        updateFocusChain(holder.playButton, holder.recordingButton, holder.moreInfoButton)
    }


    /**
     * Unknown action values are ignored. MOVIE_PLAY maps to Action(1) and MOVIE_MORE to
     * Action(2).
     */
    private class MovieClickListener(private val action: Int, private val presenter: MovieInfoPresenter, private val content: ContentData) : View.OnClickListener {
        override fun onClick(v: View) {
            when (action) {
                MOVIE_PLAY -> presenter.actionListener.onAction(androidx.leanback.widget.Action(1), content)
                MOVIE_MORE -> presenter.actionListener.onAction(androidx.leanback.widget.Action(2), content)
            }
        }
    }

    /**
     * Local action codes for MovieClickListener; only their being different matters.
     */
    companion object {
        internal val MOVIE_PLAY = 0
        internal val MOVIE_MORE = 1
    }

}
