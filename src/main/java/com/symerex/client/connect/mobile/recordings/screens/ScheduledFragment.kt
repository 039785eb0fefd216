/*
 * Shows the scheduled-recordings tab as a vertical list of tile sections built from data held in a
 * ManageRecordingsViewModel that belongs to the parent fragment. onCreateView inflates the layout,
 * wraps it in a ContentViews holder and subscribes to the view model's scheduled data and errors.
 * Each scheduled-data update clears the holder's section list and rebuilds it as series,
 * individual episodes and movies, in that order, skipping empty groups. When there is nothing to
 * list, the no-data text is shown instead. The holder is dropped in onDestroyView, so updates that
 * arrive after that are ignored.
 */
package com.symerex.client.connect.mobile.recordings.screens

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.RemoteLogHub
import app.base.AppStrings
import d.a.a.a.b.tiles.TileSection
import app.content.util.ContentUtils
import app.deeplink2.DeepLinkUrls
import app.di.AppComponent
import app.module.child.DefaultModuleAdapter
import app.module.child.ModuleChildActivity
import app.module.child.ModuleRecyclerAdapter
import app.module.child.PresenterItem
import app.ui.featured.FeaturedPresenter
import app.recordings.manage.ManageRecordingsViewModel
import app.util.deliverString
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants
import com.quadro.tv.platform.R

class ScheduledFragment : Fragment() {

    /**
     * Looked up once when the fragment is constructed, so the app component must already be a
     * RestClientComponent by then or the cast throws.
     */
    private val dictionary = (AppManager.component as AppComponent.RestClientComponent).clientDictionary

    /**
     * Non-null only between onCreateView and onDestroyView; every view access goes through it.
     */
    private var holder : ContentViews? = null

    private lateinit var viewModel : ManageRecordingsViewModel

    /**
     * Rebuilds the whole list from scratch on each emission rather than diffing, so sections never
     * accumulate across updates.
     */
    private fun renderSchedule(data: ManageRecordingsViewModel.ScheduledData) {
        RemoteLogHub.getInstance().logDebug("ManageRecordings", "ScheduledDataUpdated: $data")
        val holder = holder ?: return
        // Clearing and notifying before the emptiness check makes sure an empty update also
        // removes tiles left over from the previous one.
        holder.sections.clear()
        holder.adapter?.notifyDataSetChanged()
        // If only some groups are empty, addSection skips those groups. For example, with no
        // series, three episodes and two movies, the list ends up with two sections: episodes,
        // then movies.
        if (data.movies.isEmpty() && data.series.isEmpty() && data.individualEpisodes.isEmpty()) {
            holder.updateEmptyState()
        } else {
            holder.noDataView.visibility = View.GONE
            holder.sections.clear()
            logEvent("Show Scheduled Series")
            holder.addSection(TileSection(dictionary.getString(R.string.shows), "", "", data.series, "poster_horizontal").also {
                deliverString(dictionary, R.string.manage_recordings_scheduled_series_title, "dictionary.getString(R.s…s_scheduled_series_title)", it)
            }, "scheduled_series")
            logEvent("Show Scheduled Individual Episodes")
            holder.addSection(TileSection(dictionary.getString(R.string.manage_recordings_scheduled_episodes_title), "", "", data.individualEpisodes, "poster_horizontal").also {
                deliverString(dictionary, R.string.manage_recordings_scheduled_episodes_title, "dictionary.getString(R.s…scheduled_episodes_title)", it)
            }, "scheduled_individual")
            logEvent("Show Scheduled Movies")
            holder.addSection(TileSection(dictionary.getString(R.string.movies), "", "", data.movies, "poster_horizontal").also {
                deliverString(dictionary, R.string.manage_recordings_scheduled_movies_title, "dictionary.getString(R.s…s_scheduled_movies_title)", it)
            }, "scheduled_movies")
            // A single full refresh after all three sections are added, since the adapter wraps
            // the same sections list.
            holder.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Reacts only to non-null errors, and even then shows the empty text only when no sections are
     * currently listed, so an error does not hide tiles already on screen.
     */
    private fun showEmptyState(errors: ManageRecordingsViewModel.Error?) {
        errors?.let {
            holder?.updateEmptyState()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.recycler_tab, container, false)!!
        holder = ContentViews(root)

        // Scoped to the parent fragment, so sibling tabs under the same parent share one view
        // model instance and its loaded data.
        viewModel = ViewModelProviders.of(requireParentFragment()).get(ManageRecordingsViewModel::class.java).apply {
            scheduledData.observe(this@ScheduledFragment, Observer { renderSchedule(it) })
            errors.observe(this@ScheduledFragment, Observer { showEmptyState(it) })
        }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view references; renderSchedule and showEmptyState then return or do
        // nothing until the next onCreateView.
        holder = null
    }

    /**
     * Holds the inflated views and the sections list that backs the adapter; the adapter reads
     * this list directly, so it must be changed only on the main thread and followed by a notify
     * call.
     */
    inner class ContentViews constructor(root: View) {
        val recyclerView = root.findViewById<RecyclerView>(R.id.main_fragment_recyclerview)
        val noDataView = root.findViewById<TextView>(R.id.no_data)
        val sections = ArrayList< PresenterItem<*,*> >()

        var adapter: ModuleRecyclerAdapter? = null

        /**
         * Creates the adapter lazily on first use and reuses it afterwards.
         */
        private fun requireAdapter(): ModuleRecyclerAdapter {
            if (adapter == null) {
                adapter = DefaultModuleAdapter(sections, activity)
            }

            return adapter!!
        }


        init {
            recyclerView.adapter = requireAdapter()
            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }

        fun addSection(section: TileSection, dataSourceId: String) {
            // An empty or null data list produces no section at all, which is how empty groups
            // disappear from the list.
            if (section.data.isNullOrEmpty())
            {
                return
            }

            // Marks the section as fully loaded with a "see all" option; its launch intent carries
            // the data source id, so the child screen knows which group to show.
            section.hasMore = true
            section.loaded = true

            val launchIntent = Intent()
            launchIntent.putExtra(ModuleChildActivity.DATA_SOURCE_ID_EXTRA, dataSourceId)
            launchIntent.putExtra("moduleActivityPath", DeepLinkUrls.pathWithOptionalParam(DeepLinkUrls.getStringById(AppStrings.path_recorded_see_all), null))
            section.launchIntent = launchIntent

            val presenter = FeaturedPresenter(section, ContentUtils.createModuleBinder(section.templateId))
            sections.add(presenter)
        }

        /**
         * Only shows the text; hiding it again is done by renderSchedule when data arrives.
         */
        fun updateEmptyState() {
            if (sections.isEmpty()) {
                noDataView!!.text = dictionary.getString(R.string.scheduled_tab_empty_state_text)
                noDataView.visibility = View.VISIBLE
            }
        }
    }

    private fun logEvent(message: String) {
        RemoteLogHub.getInstance().log("ManageRecordings", EventConstants.LogLevel.DEBUG, message)
    }
}
