/*
 * Shows the Recorded tab inside ManageRecordingsFragment, sharing the parent's view model. It
 * observes recordedData, allContent and errorState through observer classes, and handles
 * usageSummary inline to show or hide a capacity warning. RecordedViews holds the views and a
 * ModuleAdapter over its items list. addSection turns each non-empty TileSection into a
 * TileModuleItem whose intent carries a data source id and a deep link path. The views exist only
 * between onCreateView and onDestroyView.
 */
package com.symerex.client.connect.mobile.recordings.screens

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.ManageRecordingsViewModel
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.mobile.R
import app.deeplink2.DeepLinkBuilder
import app.guide.AppUtils
import modules.ModuleAdapter
import modules.ModuleItem
import app.movies.DataObserver
import app.screens.FragmentUpdateObserver
import app.aggregator.tiles.TileSection
import tiles.TileModuleItem

class RecordedFragment : Fragment() {
    lateinit var viewModel: ManageRecordingsViewModel
    var views: RecordedViews? = null

    override fun onCreateView(
        inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.screen_manage_recordings_recorded, group, false)
        views = RecordedViews(v)
        // requireParentFragment throws unless this fragment is hosted by another fragment; here
        // that is ManageRecordingsFragment, through the pager on its child manager.
        val vm = ViewModelProvider(requireParentFragment())
        viewModel = vm[ManageRecordingsViewModel::class.java]

        viewModel.recordedData.observe(viewLifecycleOwner, FragmentUpdateObserver(this, 4))
        viewModel.allContent.observe(viewLifecycleOwner, DataObserver(this, 2))
        viewModel.errorState.observe(viewLifecycleOwner, RecordingsResultObserver(this, 1))
        // The warning shows only when DND tagging is on and the limit is reached; any other
        // non-null summary hides it, and a null summary leaves visibility unchanged.
        viewModel.usageSummary.observe(viewLifecycleOwner) { data ->
            data?.let {
                // Skipped when the view has already been destroyed and views is null.
                views?.apply {
                    if (ClientUtils.isDndTaggingEnabled()) {
                        val clientConfig = AppManager.dependencies.clientConfig
                        if (RecordingUtils.isDndLimitReached(data, clientConfig)) {
                            val text = localizedStrings.resolveString(R.string.exceeded_your_capacity)
                            container.setVisibility(View.VISIBLE)
                            emptyView.setVisibility(View.VISIBLE)
                            emptyView.setText(text)
                        } else {
                            container.setVisibility(View.GONE)
                        }
                    } else {
                        container.setVisibility(View.GONE)
                    }
                }
            }
        }

        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        views = null
    }

    override fun onResume() {
        super.onResume()
        AppUtils.logScreenView("Manage Recordings/Recorded")
    }

    inner class RecordedViews(v: View) {
        val titleView: TextView = v.findViewById(R.id.header_title)
        val container = v.findViewById<LinearLayout>(R.id.row_container)
        val emptyView = v.findViewById<TextView>(R.id.recording_capacity_text)
        /**
         * This is the list handed to the adapter below, so sections that addSection appends land
         * in the adapter's data.
         */
        val items: MutableList<ModuleItem<*, *>?> = ArrayList<ModuleItem<*, *>?>()
        var adapter: ModuleAdapter<*>? = null

        init {
            val list: RecyclerView = v.findViewById(R.id.module_list)
            // adapter is still null while init runs, so a new ModuleAdapter is created here each
            // time a RecordedViews is built.
            adapter = this.adapter ?: ModuleAdapter(items, activity).also {
                adapter = it
            }
            list.setAdapter(adapter)
            list.setLayoutManager(LinearLayoutManager(context))
        }

        fun addMovieSection(contentData: List<ContentData?>) {
            val movies = TileSection(
                this@RecordedFragment.getString(R.string.movies_title),
                "",
                "",
                contentData,
                "poster_horizontal"
            )

            // Sets the label of the section's action, resolved through localizedStrings.
            movies.actionText = localizedStrings.resolveString(R.string.m_view)

            addSection(movies, "recorded_movies")
        }

        /** Adds the movies section again from [contentData] (DataObserver kind 2, after the old one was removed). */
        fun bind(contentData: List<ContentData?>) = addMovieSection(contentData)

        fun addSection(section: TileSection, id: String) {
            // A null or empty section is skipped, so a category with no recordings adds no header,
            // footer or row.
            if (section.items != null && !section.items!!.isEmpty()) {
                section.showHeader = true
                section.showFooter = true
                val intent = Intent()
                // The id given by the caller, for example "recorded_movies" from addMovieSection.
                intent.putExtra("data_source_id", id)
                // Every section gets the same page link, built from the R.string.recorded text.
                val path = DeepLinkBuilder.buildPageLink(
                    DeepLinkBuilder.appManager.getString(R.string.recorded), null
                )
                intent.putExtra("moduleActivityPath", path)
                section.intent = intent
                // requireContext throws if the fragment is no longer attached when a section is
                // added.
                val moduleItem: ModuleItem<*, *> = TileModuleItem(
                    section, requireContext()
                )
                items.add(moduleItem)
            }
        }
    }

    val localizedStrings = AppManager.dependencies.localizedStrings
}
