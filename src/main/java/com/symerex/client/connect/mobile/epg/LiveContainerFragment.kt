/*
 * Hosts one child fragment in R.id.fragment_container, chosen by appSettings.isEpgModeEnabled: an
 * EpgFragment when true, a LiveFragment grid otherwise. The view is inflated once and cached, so
 * the child is added only on the first onCreateView. After that, the toggle menu item swaps the
 * child with replace and stores the flipped preference. epgFragment holds the current EpgFragment
 * only while EPG mode is shown, and receives the refresh calls from setTitle, visibility changes
 * and reloadData. In the EPG, picking an airing program starts playback of its channel, and any
 * other program opens its details.
 */
package com.symerex.client.connect.mobile.epg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import app.content.util.ContentUtils
import app.deeplink2.DeepLinkUrls
import d.a.a.a.b.epg.ChannelItem
import d.a.a.a.b.epg.EpgFragment
import d.a.a.a.b.epg.ProgramItem
import app.landing.BaseTabFragment
import d.a.a.a.c.playback.PlaybackFlowController
import com.symerex.client.connect.core.AppManager
import com.quadro.tv.platform.R

/**
 * The fragment hosting either a [LiveFragment] or [d.a.a.a.b.epg.EpgFragment] depending on the
 * top level Live EPG preference setting.
 *
 */
class LiveContainerFragment : BaseTabFragment() {

    /**
     * Set on the first onCreateView and returned from then on, so later calls neither inflate nor
     * add a child.
     */
    private var cachedView: View? = null
    /**
     * Null while the landscape grid is shown, which turns every refresh call into a no-op.
     */
    private var epgFragment: EpgFragment? = null

    override fun getTitle(): String {
        return TAB_TITLE
    }

    override fun setTitle(action: String?) {
        // setTitle is used here as an action receiver: only an exact, case-sensitive match
        // rebuilds the menu and refreshes the EPG content.
        if (action.equals("com.symerex.mobiconnect.REFRESH_UI", ignoreCase = false)) {
            activity?.invalidateOptionsMenu()
            epgFragment?.run { contentView.refresh() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first keeps items from earlier inflations from piling up.
        menu.clear()
        inflater.inflate(R.menu.menu_live_tab, menu)
        val toggle = menu.findItem(R.id.action_epg_view_toggle)
        // The icon shows the mode a tap switches to: in EPG mode it shows the landscape toggle.
        if (appSettings.isEpgModeEnabled) {
            toggle.setIcon(R.drawable.btn_toggle_landscape_view)
        } else {
            toggle.setIcon(R.drawable.btn_toggle_epg)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Return the cached view if it was already inflated
        if (cachedView != null) {
            return cachedView
        }

        cachedView = inflater.inflate(R.layout.fragment_container_layout, container, false)

        if (appSettings.isEpgModeEnabled) {
            epgFragment = EpgFragment().apply {
                listener = epgListener
            }

            // The transaction goes through fragmentManager, the manager this fragment lives in,
            // not childFragmentManager; if it is null, no child is added.
            fragmentManager?.apply {
                beginTransaction().apply {
                    add(
                        R.id.fragment_container, epgFragment!!,
                        EPG_VIEW_TAG
                    )
                    commit()
                }
            }
        } else {
            fragmentManager?.apply {
                beginTransaction().apply {
                    add(
                        R.id.fragment_container, LiveFragment(),
                        LANDSCAPE_GRID_VIEW_TAG
                    )
                    commit()
                }
            }
        }
        return cachedView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_epg_view_toggle) {
            // isEnabled is the value before the tap. For example, false leads to the EPG branch,
            // and then true is stored.
            val isEnabled = appSettings.isEpgModeEnabled
            if (!isEnabled) {
                item.setIcon(R.drawable.btn_toggle_landscape_view)
                epgFragment = EpgFragment().apply {
                    listener = epgListener
                }

                fragmentManager?.apply {
                    beginTransaction().apply {
                        replace(
                            R.id.fragment_container, epgFragment!!,
                            EPG_VIEW_TAG
                        )
                        commit()
                    }
                }
            } else {
                item.setIcon(R.drawable.btn_toggle_epg)
                // Dropping the reference stops refresh calls from reaching the EpgFragment being
                // replaced.
                epgFragment = null
                fragmentManager?.apply {
                    beginTransaction().apply {
                        replace(
                            R.id.fragment_container,
                            LiveFragment(),
                            LANDSCAPE_GRID_VIEW_TAG
                        )
                        commit()
                    }
                }
            }
            // Persisting the flipped value makes the next fresh onCreateView and
            // onCreateOptionsMenu pick the mode just shown.
            appSettings.editor.putBoolean("pref_epg_mode_enabled", !isEnabled)
            appSettings.editor.commit()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Refreshes the EPG right away only when the tab is already visible when its view is
        // created.
        if (userVisibleHint) {
            epgFragment?.onForegroundRefresh()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // setUserVisibleHint can arrive before the fragment is created, so refresh work waits
        // until at least CREATED.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            if (isVisibleToUser) {
                epgFragment?.onForegroundRefresh()
            } else {
                // Cancels the pending refresh task while the tab is hidden; becoming visible runs
                // onForegroundRefresh again.
                epgFragment?.run { handler.removeCallbacks(refreshTask) }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reloads the shown EPG; the landscape grid mode has nothing to reload here.
     */
    fun reloadData() {
        epgFragment?.onForegroundRefresh()
    }

    /**
     * Listener for EpgFragment
     */
    private val epgListener: EpgFragment.EpgChannelListener = object :
        EpgFragment.EpgChannelListener {
        override fun onProgramSelected(program: ProgramItem) {
            // An airing program plays its channel, looked up by the program's channel_id;
            // otherwise the program's details page opens.
            if (program.isAiring) {
                val channel = AppManager.models.playbackManager.getChannelById(program.program.channel_id)
                PlaybackFlowController.startPlayback(
                    activity,
                    ContentUtils.channelToContentData(channel),
                    true
                )
            } else {
                DeepLinkUrls.openDetails(
                    activity,
                    ContentUtils.programToContentData(program.program), null, null, null
                )
            }
        }

        override fun onChannelSelected(channelItem: ChannelItem) {}

        // Always reports false to EpgFragment.
        override fun isActive(): Boolean {
            return false
        }

        override fun onChannelsLoaded(channelItems: List<ChannelItem>) {}

        override fun clearChannels() {}
    }

    companion object {
        /**
         * Returned by getTitle as this tab's identifier.
         */
        const val TAB_TITLE = "NewLiveFragment"
        /**
         * Tags given to the child fragments in add and replace.
         */
        const val EPG_VIEW_TAG = "EPG_VIEW_TAG"
        const val LANDSCAPE_GRID_VIEW_TAG = "LANDSCAPE_GRID_VIEW_TAG"
    }
}
