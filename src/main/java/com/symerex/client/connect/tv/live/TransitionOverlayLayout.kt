/*
 * Live TV transition overlay that offers replay, local-channel and filter buttons, or goes
 * straight to a list of live filters when neither catchup nor local channels is available. The
 * constructor inflates the layout and binds widgets, then either opens the filter list or calls
 * setupButtons to set visibility, enabled state, focus order and listeners. The filter list
 * adapter reads filters from the filter settings singleton, stores the clicked one and logs it,
 * and pushes a filtered live fragment when the filter has a genre list or category.
 * hideFiltersOverlay hides the view and resets it to the buttons state.
 */
package com.symerex.client.connect.tv.live

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.track.model.StringUtils
import app.base.AppServices
import app.epg.EpgFilterSettings as AppConfig
import app.analytics.RemoteLogHub
import app.content.AppUtils
import app.content.dictionary.Dictionary
import app.media.client.connect.tv.R
import app.animation.UiFlowNavigator
import app.epg.loader.FilteredLiveFragment
import app.epg.loader.OverlayAnimationListener
import app.tv.mainmenu.UiFragmentInterface

import com.symerex.client.connect.core.log.event.browse.ContentFilterSetEvent

import app.content.util.ContentUtils

class TransitionOverlayLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /*
     * Flag to indicate whether our client supports catchup(replay) or not.
     * Set from config options of our client.
     */
    @JvmField val catchupEnabled: Boolean = AppServices.getClientConfig().getBoolean("show_catchup")

    // Flag to indicate whether local channels are available or not.
    @JvmField var localChannelsAvailable: Boolean = AppUtils.hasExternalLocalChannels()

    lateinit var buttonReplay: Button
    lateinit var buttonFilter: Button
    lateinit var buttonLocalChannels: Button
    lateinit var replayButtonHint: TextView
    lateinit var filterButtonHint: TextView
    lateinit var localChannelsButtonHint: TextView
    lateinit var filtersOverlay: LinearLayout
    lateinit var buttonsOverlay: LinearLayout
    /**
     * Not assigned in this class; it must be set, and must also be a UiFlowNavigator, before a
     * filter with a genre list or category is clicked, or the click throws.
     */
    lateinit var uiFragmentInterface: UiFragmentInterface

    lateinit var filterListView: RecyclerView

    /**
     * Loaded only when catchup or local channels is available, so in the filters-only state it
     * stays uninitialised and reading it throws.
     */
    lateinit var filterSlideAnimation: Animation

    init {
        // set layout
        val v = View.inflate(context, R.layout.transition_overlay_layout, this)

        // get widgets
        buttonReplay = v.findViewById<View>(R.id.button_replay) as Button
        buttonFilter = v.findViewById<View>(R.id.button_filter) as Button
        buttonLocalChannels = v.findViewById<View>(R.id.button_local_channels) as Button
        replayButtonHint = v.findViewById<View>(R.id.button_replay_hint) as TextView
        filterButtonHint = v.findViewById<View>(R.id.button_filter_hint) as TextView
        localChannelsButtonHint = v.findViewById<View>(R.id.button_local_channels_hint) as TextView
        filtersOverlay = v.findViewById<View>(R.id.filter_layout) as LinearLayout
        buttonsOverlay = v.findViewById<View>(R.id.overlay_layout) as LinearLayout
        filterListView = v.findViewById<View>(R.id.filter_list) as RecyclerView

        // accessibility
        buttonReplay.contentDescription = buttonReplay.text.toString() + " " + replayButtonHint.text
        // These descriptions are built before setupButtons changes the replay hint, so the replay
        // description uses the hint text from the layout.
        buttonFilter.contentDescription = buttonFilter.text.toString() + " " + filterButtonHint.text
        buttonLocalChannels.contentDescription = buttonLocalChannels.text.toString() + " " + localChannelsButtonHint.text

        // Disable the appropriate button based on state of catchup for our client.
        if (!catchupEnabled && !localChannelsAvailable) {
            // With neither replay nor local channels there is nothing to choose, so the filter
            // list opens directly and no button gets listeners or focus wiring.
            showFiltersOverlay()
        } else {
            setupButtons()
            filterSlideAnimation = AnimationUtils.loadAnimation(context, R.anim.tv_filter_slide_right)
            filterSlideAnimation.setAnimationListener(OverlayAnimationListener(this))
        }
    }

    /**
     * Out of home, replay stays visible but disabled with its explanatory hint shown; in home the
     * hint is INVISIBLE, so it still takes its space.
     */
    fun setupButtons() {
        val isOutOfHome = AppUtils.isUserOutOfHome()
        buttonReplay.isEnabled = isOutOfHome.not()
        replayButtonHint.setText(if (isOutOfHome) R.string.out_of_home_replay_transition_overlay_text else R.string.in_home_replay_transition_overlay_text)
        replayButtonHint.visibility = if (isOutOfHome) View.VISIBLE else View.INVISIBLE

        // Catchup off removes replay and its hint entirely, overriding the out-of-home state set
        // above.
        if (!catchupEnabled) {
            buttonReplay.visibility = View.GONE
            replayButtonHint.visibility = View.GONE
        }

        if (localChannelsAvailable) {
            buttonLocalChannels.visibility = View.VISIBLE
            localChannelsButtonHint.visibility = View.INVISIBLE
        } else {
            buttonLocalChannels.visibility = View.GONE
            localChannelsButtonHint.visibility = View.GONE
        }

        // The indexes tell the listeners which button fired: focus uses 0 replay, 1 local
        // channels, 2 filter, while click uses 0 local channels and 1 filter, and replay gets no
        // click listener here.
        buttonReplay.onFocusChangeListener = OverlayFocusListener(0, this)
        buttonLocalChannels.onFocusChangeListener = OverlayFocusListener(1, this)
        buttonFilter.onFocusChangeListener = OverlayFocusListener(2, this)

        buttonLocalChannels.setOnClickListener(OverlayClickListener(0, this))
        buttonFilter.setOnClickListener(OverlayClickListener(1, this))

        // Focus runs top to bottom as local channels, replay, filter, skipping any button that is
        // not enabled; for example, out of home with local channels, replay is disabled, so up
        // from filter goes to local channels.
        val buttonFilterFocusUpID = if (isReplayEnabled()) {
            buttonReplay.id
        } else if (isLocalChannelsEnabled()) {
            buttonLocalChannels.id
        } else {
            buttonFilter.id
        }
        buttonFilter.nextFocusUpId = buttonFilterFocusUpID

        // Pointing at its own id keeps focus on replay when no local-channels button is above it.
        val buttonReplayFocusUpID = if (isLocalChannelsEnabled()) buttonLocalChannels.id else buttonReplay.id
        buttonReplay.nextFocusUpId = buttonReplayFocusUpID
        buttonReplay.nextFocusDownId = buttonFilter.id

        val buttonLocalChannelsFocusDownId = if (isReplayEnabled()) buttonReplay.id else buttonFilter.id
        buttonLocalChannels.nextFocusDownId = buttonLocalChannelsFocusDownId
    }

    /**
     * A disabled replay button out of home counts as not enabled here, so focus routing skips it.
     */
    fun isReplayEnabled() = buttonReplay.visibility == View.VISIBLE && buttonReplay.isEnabled

    fun isLocalChannelsEnabled() = buttonLocalChannels.visibility == View.VISIBLE && buttonLocalChannels.isEnabled

    /**
     * In filters-only mode the filter list remains the only content; otherwise the inner layouts
     * are swapped back so the buttons show when the view is next made visible.
     */
    fun hideFiltersOverlay() {
        visibility = View.GONE
        if (catchupEnabled || localChannelsAvailable) {
            filtersOverlay.visibility = View.GONE
            buttonsOverlay.visibility = View.VISIBLE
        }
    }

    /**
     * Each call installs a new adapter over the filter list read at that moment.
     */
    fun showFiltersOverlay() {
        // hide buttons overlay
        buttonsOverlay.visibility = View.GONE
        // show filters overlay
        filtersOverlay.visibility = View.VISIBLE
        val filterSettings = AppConfig.getInstance()
        val liveFilters = filterSettings.filters
        // set filter list adapter
        filterListView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
                val v = LayoutInflater.from(context).inflate(R.layout.epg_filter_item, viewGroup, false)
                val holder = object : RecyclerView.ViewHolder(v) {}
                // item on click listener
                holder.itemView.setOnClickListener {
                    // The position is read when the click happens rather than captured at bind
                    // time, so it follows the item after rebinding.
                    val position = holder.adapterPosition
                    val filter = liveFilters[position]
                    // The selection is stored for every click, but the overlay hides and a
                    // fragment is pushed only for filters with a genre list or category; other
                    // filters stay selected and are only logged.
                    filterSettings.setSelectedFilter(filter.display_name)
                    if (StringUtils.isNotEmpty(filter.genre_list) || StringUtils.isNotEmpty(filter.category)) {
                        // hide filter overlay
                        hideFiltersOverlay()

                        // launch filtered live channels
                        val filtered = FilteredLiveFragment()
                        (uiFragmentInterface as UiFlowNavigator).pushUIFragment(filtered, true)
                    }
                    // filter selected event tracking - track which filter is selected using display names
                    RemoteLogHub.getLog().navigationInfo.resetNavigationInfo()
                    // Navigation info is reset first so only the filter name and the fixed catalog
                    // section are set before the ContentFilterSetEvent is emitted.
                    RemoteLogHub.getLog().navigationInfo.Filters = filter.display_name
                    RemoteLogHub.getLog().navigationInfo.CatalogSection = "NA"
                    RemoteLogHub.getLog().eventTracker.eventSubject.onNext(ContentFilterSetEvent())
                }
                return holder
            }

            override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
                (viewHolder.itemView as TextView).text = liveFilters[i].display_name
                (viewHolder.itemView as TextView).contentDescription = Dictionary.getInstance().getString(R.string.accessibility_filter, liveFilters[i].display_name)
                // set requested focus only to first filter
                if (i == 0) {
                    // Position 0 requests focus each time it is bound, so the first filter takes
                    // focus when the list first lays out.
                    requestFocusOn(viewHolder.itemView)
                    // Self-referencing up and down ids at the two ends keep focus from leaving the
                    // list through its top or bottom.
                    viewHolder.itemView.nextFocusUpId = viewHolder.itemView.id
                }
                // make last filter the last one
                if (i == itemCount - 1) {
                    viewHolder.itemView.nextFocusDownId = viewHolder.itemView.id
                }
            }

            override fun getItemCount(): Int {
                return liveFilters.size
            }
        }
        // set list layout
        filterListView.layoutManager = LinearLayoutManager(context)
    }

    /**
     * Moves both input focus and accessibility focus to the view.
     */
    private fun requestFocusOn(view: View) {
        view.requestFocus()
        // accessibility
        ContentUtils.requestAccessibilityFocus(view)
    }

}
