/*
 * Base class for detail screens that implements the Presenter progress callbacks with one shared
 * spinner, and calls the abstract loadData once the view exists. During blocking progress it also
 * sets FLAG_NOT_FOCUSABLE on the host window, and hideBlockingProgress clears it again. Subclasses
 * must assign spinner before any progress method runs, or the lateinit access throws.
 */
package com.symerex.client.connect.mobile.details.seriesepisode

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.landing.BaseTabFragment
import app.recordings.manage.Presenter
import com.quadro.tv.platform.R
import rx.functions.Action0

abstract class BaseDetailsFragment : BaseTabFragment(), Presenter {
    lateinit var spinner: ProgressBar
    lateinit var detailsRecycler: RecyclerView
    var savedTitle: String? = null

    override fun showBlockingProgress() {
        // The isAdded check skips the window change while the fragment is detached, when activity
        // may be null, but the spinner is still shown.
        if (isAdded) {
            // 8 == WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            activity?.window?.setFlags(8, 8)
        }

        setSpinnerVisible(true)
    }

    /**
     * The action runs at once, on the caller's thread, rather than being stored for later.
     */
    override fun setCallback(onCompletedAction: Action0) = onCompletedAction.call()

    override fun setListener(dialogFragment: DialogFragment) {
        dialogFragment.show(requireActivity().supportFragmentManager, "dialog_fragment")
    }

    fun setSpinnerVisible(visible: Boolean) {
        // 0 and 8 are View.VISIBLE and View.GONE, so a hidden spinner takes no layout space.
        spinner.visibility = if (visible) 0 else 8
    }

    fun applyActionBarTitle(title: String) {
        // The cast throws if the host activity is not an AppCompatActivity; a missing action bar
        // is skipped silently.
        val actionBar = (requireActivity() as AppCompatActivity).supportActionBar

        if (actionBar != null) {
            actionBar.setIcon(R.color.transparent)
            actionBar.setDisplayHomeAsUpEnabled(false)
            actionBar.setTitle(title)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun hideBlockingProgress() {
        if (isAdded) {
            // Undoes the flag set in showBlockingProgress so the window can take focus again.
            activity?.window?.clearFlags(8)
        }

        setSpinnerVisible(false)
    }

    override fun showProgress() {
        setSpinnerVisible(true)
    }

    override fun hideProgress() {
        setSpinnerVisible(false)
    }

    abstract fun loadData()
}
