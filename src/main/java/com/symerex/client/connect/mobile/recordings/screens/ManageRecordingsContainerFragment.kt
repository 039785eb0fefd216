/*
 * Hosts the recordings management screen in a child fragment that exists only while the container
 * is shown to the user. Visibility arrives through setUserVisibleHint and onViewCreated. Becoming
 * visible once started adds a new ManageRecordingsFragment into the fragment_container slot.
 * Becoming hidden while resumed removes whatever fragment occupies that slot. primaryFragment
 * tracks the child added here, and title and path requests are forwarded to it, so they do nothing
 * while no child exists.
 */
package com.symerex.client.connect.mobile.recordings.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import app.analytics.RemoteLogHub
import app.landing.BaseTabFragment
import app.recordings.manage.RecordingLogTags as RecordingsLog
import com.quadro.tv.platform.R

/**
 * A lazy container fragment wrapping the manage recordings fragment. The primary fragment is
 * created and removed based on the container's visibility and lifecycle state.
 */
class ManageRecordingsContainerFragment : BaseTabFragment() {
    /**
     * Set by showPrimaryFragment; null before the first add and after a hide removes the child.
     */
    private var primaryFragment: ManageRecordingsFragment? = null
    /**
     * The last known visibility state of the container fragment.
     */
    private var containerVisible: Boolean = userVisibleHint

    override fun getTitle(): String {
        // Falls back to an empty title while no child is attached.
        return primaryFragment?.getTitle() ?: ""
    }

    override fun setTitle(title: String?) {
    }

    override fun openPath(path: String?) {
        primaryFragment?.openPath(path)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated layout provides the fragment_container view that receives the child.
        return inflater.inflate(R.layout.fragment_container_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A visible hint that arrived before the fragment reached STARTED added nothing, so the
        // child is added here instead.
        if (userVisibleHint) {
            showPrimaryFragment()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only a change of visibility acts; repeated hints with the same value start no
        // transaction.
        if (this.containerVisible != isVisibleToUser) {
            this.containerVisible = isVisibleToUser
            val lifecycleState = lifecycle.currentState.name
            RemoteLogHub.getInstance().debug(RecordingsLog.TAG, "Container visibility = $isVisibleToUser state=$lifecycleState")
            // Removal needs RESUMED while adding needs only STARTED, so a hide that arrives before
            // resume leaves the child in place.
            if (!isVisibleToUser && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                primaryFragment = null
                // Looks the child up by container id rather than through primaryFragment, so a
                // child the fragment manager restored is removed too.
                val existingFragment = childFragmentManager.findFragmentById(R.id.fragment_container)
                if (existingFragment != null) {
                    RemoteLogHub.getInstance().debug(RecordingsLog.TAG, "Remove primary fragment: $existingFragment")
                    primaryFragment = null
                    childFragmentManager.beginTransaction()
                        .remove(existingFragment)
                        .commit()
                }
            } else if (isVisibleToUser && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                showPrimaryFragment()
            }
        }
    }

    /**
     * Show the [ManageRecordingsFragment] in a child fragment if none is attached yet.
     */
    private fun showPrimaryFragment() {
        val fragmentId = R.id.fragment_container
        // Prevents stacking a second child when one already occupies the slot, for example when
        // onViewCreated and a visibility change both call this.
        if (childFragmentManager.findFragmentById(fragmentId) == null) {
            primaryFragment = ManageRecordingsFragment().also {
                childFragmentManager.beginTransaction()
                    .add(fragmentId, it)
                    .commit()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
