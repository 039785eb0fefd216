/*
 * Shows the inline info card for a TV series in a Leanback row. SeriesViewHolder looks up the
 * card's views once and exposes them through UpcomingView. doBindModel always wires the series
 * info button. It binds the recording button only when channels are available or the series is
 * already scheduled. It shows the play button only when the latest episode can be played;
 * otherwise it hides the button and moves focus. doBindItemState passes the holder to a shared
 * UpcomingViewBinder. Clicks become Action(2) with the series or Action(1) with the latest
 * episode.
 */
package app.tv.cards

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.animation.DimenIds
import app.animation.LayoutIds
import app.animation.StringIds
import app.animation.ViewIds
import app.captions.ReceiverOwner as PlaybackUtils
import app.content.dictionary.Dictionary
import app.content2.DalnoVikLoader
import app.episodes.view.CardView
import app.episodes.view.UpcomingView
import app.episodes.view.UpcomingViewBinder
import app.recording.KeyShortcutPresenter
import app.ui.inline.ContentItem
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.tv.presenters.details.InfoRowContainerView
import androidx.leanback.widget.RowPresenter

/**
 * Info card for series
 */
class SeriesInfoPresenter(activity: Activity, tvRecordButtonPresenter: KeyShortcutPresenter, actionListener: ContentActionListener, playbackEnabled: Boolean) : BaseInfoPresenter<DalnoVikLoader, SeriesInfoPresenter.SeriesViewHolder>(activity, tvRecordButtonPresenter, LayoutIds.tv_series_inline_info_module, actionListener, playbackEnabled) {

    /**
     * Created once and used by every holder this presenter binds.
     */
    internal val upcomingBinder: UpcomingViewBinder = UpcomingViewBinder()

    /**
     * Looks up the card's views once when built. The three buttons and infoRowContainer are public
     * for the presenter to wire, and the rest are reached through the UpcomingView getters.
     */
    class SeriesViewHolder(root: View) : RowPresenter.ViewHolder(root), UpcomingView {

        private val nameView: TextView
        private val cardRoot: View

        val playSeriesButton: AnimatedButton
        val manageRecordButton: AnimatedButton
        val seriesInfoButton: AnimatedButton
        private val descriptionView: TextView
        private val castView: TextView
        private val upcomingView: TextView
        val infoRowContainer: InfoRowContainerView

        private val posterView: ImageView
        private val backdropView: ImageView

        // The getter has no backing field, so it always returns null.
        val subtitleView: TextView?
            get() = null
        private val landscapeImageView: ImageView

        init {

            infoRowContainer = root.findViewById(ViewIds.info_row_container)
            landscapeImageView = root.findViewById(ViewIds.img_network_logo)

            nameView = root.findViewById(ViewIds.info_module_title)
            upcomingView = root.findViewById(ViewIds.series_info_module_general_info)
            cardRoot = root.findViewById(ViewIds.info_module_description_area)
            descriptionView = root.findViewById(ViewIds.info_module_description)
            castView = root.findViewById(ViewIds.info_module_crew)
            posterView = root.findViewById(ViewIds.info_module_landscape_image)
            backdropView = root.findViewById(ViewIds.info_module_poster_image)
            playSeriesButton = root.findViewById(ViewIds.btn_play_series)
            manageRecordButton = root.findViewById(ViewIds.btn_manage_record)
            seriesInfoButton = root.findViewById(ViewIds.btn_series_info)

            root.resources.getInteger(DimenIds.tv_poster_image_width)
            root.resources.getInteger(DimenIds.tv_poster_image_height)

        }

        override fun getNameView(): TextView = nameView
        override fun getCardRoot(): View = cardRoot
        override fun getDescriptionView(): TextView = descriptionView
        override fun getCastView(): TextView = castView
        override fun getUpcomingView(): TextView = upcomingView
        override fun getPosterView(): ImageView = posterView
        override fun getBackdropView(): ImageView = backdropView
        override fun getLandscapeImageView(): ImageView = landscapeImageView
        /** The TV series card has no divider. */
        override fun getDividerView(): TextView? = null
    }


    /**
     * Every card view gets a SeriesViewHolder, which the typed bind overrides need.
     */
    override fun createViewHolder(view: View): ViewHolder {
        return SeriesViewHolder(view)
    }

    override fun doBindModel(holder: SeriesViewHolder, model: DalnoVikLoader) {
        // A model other than DalnoVikLoader throws ClassCastException.
        bindSeries(holder, model)
    }

    internal fun bindSeries(holder: SeriesViewHolder, data: DalnoVikLoader) {
        // series must be set, or the !! throws NullPointerException.
        val series = data.series!!
        // With playback enabled the button reads as viewing all episodes, otherwise as series
        // info.
        holder.seriesInfoButton.setText(Dictionary.getInstance().getString(if (playbackEnabled) StringIds.view_all_episodes_button_title else StringIds.series_info_button_title))
        holder.seriesInfoButton.setOnClickListener(SeriesClickListener(SERIES_INFO, this, series))


        // When neither holds, the recording button is not bound here and keeps whatever state and
        // listener it already has.
        if (data.channelsAvailable || RecordingUtils.isSeriesScheduledOnChannel(series.seriesId)) {
            // Passes 1 when playback is enabled and 2 when it is not.
            val btnType = if (playbackEnabled) 1 else 2
            val recListener = ShelfPlaybackListener(this, holder, data, series)
            recordButtonPresenter.bindWithOptions(holder.manageRecordButton, series, btnType, recListener)
            recordButtonPresenter.attachKeyInterceptor(holder.infoRowContainer, series, recListener)
        }

        // May be null; the check below treats null the same as an episode that cannot be played.
        val latest = data.latestEpisode

        if (latest != null && PlaybackUtils.canPlay(latest)) {
            holder.playSeriesButton.visibility = View.VISIBLE
            // The listener gets the loader, not the episode, so latestEpisode is read at click
            // time.
            holder.playSeriesButton.setOnClickListener(SeriesClickListener(SERIES_PLAY, this, data))
        } else {
            // Reads visibility after the recording bind above, so a record button shown by that
            // call gets focus first.
            if (holder.manageRecordButton.visibility == View.VISIBLE) {
                holder.manageRecordButton.requestFocus()
            } else {
                holder.seriesInfoButton.requestFocus()
            }
            // Clears any running animation before the button is hidden.
            holder.playSeriesButton.clearAnimation()
            holder.playSeriesButton.visibility = View.GONE
            // Runs last, so with playback enabled the row view takes focus over the button chosen above.
            if (playbackEnabled) holder.view.requestFocus()
        }

        trackFocusAndClick(holder.playSeriesButton, holder.seriesInfoButton, holder.manageRecordButton)

        // Spoken text is the button label, two spaces, then the series title; a "Record" label and
        // the title "Lost" give "Record  Lost".
        holder.playSeriesButton.contentDescription = holder.playSeriesButton.text.toString() + "  " + series.title
        holder.manageRecordButton.contentDescription = holder.manageRecordButton.text.toString() + "  " + series.title
        holder.seriesInfoButton.contentDescription = holder.seriesInfoButton.text.toString() + "  " + series.title
    }

    /**
     * Fills the upcoming and detail views through the shared binder, passing this holder as an
     * UpcomingView.
     */
    override fun doBindItemState(holder: SeriesViewHolder, item: DalnoVikLoader) {
        upcomingBinder.bindUpcoming(holder, item)
    }

    /**
     * content holds a ContentData for SERIES_INFO and a DalnoVikLoader for SERIES_PLAY.
     * Pairing the wrong type with an action throws ClassCastException.
     */
    private class SeriesClickListener(private val action: Int, private val presenter: SeriesInfoPresenter, private val content: Any) : View.OnClickListener {
        override fun onClick(v: View) {
            when (action) {
                SERIES_INFO -> presenter.actionListener.onAction(androidx.leanback.widget.Action(2), content as ContentData)
                // latestEpisode is read from the loader when clicked, not when bound.
                SERIES_PLAY -> presenter.actionListener.onAction(androidx.leanback.widget.Action(1), (content as DalnoVikLoader).latestEpisode)
            }
        }
    }


    /**
     * Local action codes for SeriesClickListener; only their being different matters.
     */
    companion object {
        private val SERIES_INFO = 0
        private val SERIES_PLAY = 1
    }

}
