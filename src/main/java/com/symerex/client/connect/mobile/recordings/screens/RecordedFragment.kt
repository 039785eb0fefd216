/*
 * Shows the recorded tab as a vertical list of tile sections, with an empty-state message.
 * onCreateView obtains ManageRecordingsViewModel from the parent fragment, sharing whatever
 * instance the parent holds for that class. It registers RecordedDataObserver and
 * RecordedErrorObserver, both given this fragment, for recorded data and errors. RecordedViews
 * owns the presenter list that its adapter is built on, so sections added through addItem go into
 * the list the adapter reads. onLoadError shows the empty text when that list is still empty.
 */
package com.symerex.client.connect.mobile.recordings.screens

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.AppStrings
import app.deeplink2.DeepLinkUrls
import app.di.AppComponent
import app.recordings.manage.ManageRecordingsViewModel
import d.a.a.a.b.tiles.TileSection
import app.module.child.DefaultModuleAdapter
import app.module.child.ModuleChildActivity
import app.module.child.ModuleRecyclerAdapter
import app.module.child.PresenterItem
import app.ui.featured.FeaturedPresenter
import app.client.common.platform.ui.recordings.manage.RecordedDataObserver
import app.client.common.platform.ui.recordings.manage.RecordedErrorObserver
import app.content.util.ContentUtils
import com.symerex.client.connect.core.AppManager
import com.quadro.tv.platform.R

class RecordedFragment : Fragment() {
    /**
     * Null outside the span between onCreateView and onDestroyView, so callers reach it through ?.
     * and do nothing then.
     */
    var views: RecordedViews? = null
    private lateinit var viewModel: ManageRecordingsViewModel
    val dictionary = (AppManager.component as AppComponent.RestClientComponent).clientDictionary

    /**
     * Show the empty state text once loading the recordings has failed.
     */
    fun onLoadError(error: ManageRecordingsViewModel.Error?) {
        if (error != null) {
            // Only an actual error updates the views; a null error is ignored.
            views?.updateEmptyState()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.recycler_tab, container, false)
        views = RecordedViews(root)
        // requireParentFragment throws IllegalStateException when this fragment is not hosted
        // inside another fragment.
        viewModel = ViewModelProviders.of(requireParentFragment()).get(ManageRecordingsViewModel::class.java)
        viewModel.recordedData.observe(this, RecordedDataObserver(this))
        viewModel.errors.observe(this, RecordedErrorObserver(this))
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        views = null
    }

    inner class RecordedViews constructor(root: View) {
        val emptyText: TextView = root.findViewById(R.id.no_data)
        val recyclerView: RecyclerView = root.findViewById(R.id.main_fragment_recyclerview)
        /**
         * This same list instance is handed to DefaultModuleAdapter in init, so items added here
         * are what the adapter shows.
         */
        val items: MutableList<PresenterItem<*, *>> = ArrayList()
        var adapter: ModuleRecyclerAdapter? = null

        /**
         * Add a new [TileSection] item to the view recycler view.
         */
        fun addItem(section: TileSection, sectionId: String) {
            val data = section.data
            // Sections with null or empty data are dropped, so items stays empty when no section
            // has data, which lets updateEmptyState show its text.
            if (data != null && data.isNotEmpty()) {
                // Each kept section is marked loaded and as having more, and gets an intent
                // carrying sectionId and the recorded see-all path for ModuleChildActivity.
                section.hasMore = true
                section.loaded = true
                val launchIntent = Intent().apply {
                    putExtra(ModuleChildActivity.DATA_SOURCE_ID_EXTRA, sectionId)
                    putExtra("moduleActivityPath", DeepLinkUrls.pathWithOptionalParam(DeepLinkUrls.getStringById(AppStrings.path_recorded_see_all), null))
                }
                section.launchIntent = launchIntent
                // The binder is chosen from the section's templateId.
                items.add(FeaturedPresenter(section, ContentUtils.createModuleBinder(section.templateId)))
            }
        }

        fun updateEmptyState() {
            // Text is set only when the list has no items; a non-empty list leaves the view as it
            // is.
            if (items.isEmpty()) {
                emptyText.text = dictionary.getString(R.string.recorded_tab_empty_state_text)
                emptyText.visibility = View.VISIBLE
            }
        }

        init {
            // The property was just initialized to null, so a DefaultModuleAdapter over items is
            // created here and stored back into it.
            var adapter = adapter
            if (adapter == null) {
                adapter = DefaultModuleAdapter(items, activity)
                this.adapter = adapter
            }
            recyclerView.adapter = adapter
            // context and activity come from the outer fragment, which is attached while
            // onCreateView builds these views.
            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
    }
}
