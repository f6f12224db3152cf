package com.symerex.client.connect.mobile.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.symerex.client.connect.mobile.BaseTabFragment
import com.symerex.client.connect.mobile.R

/**
 * A tab page that is one list: its RecyclerView and the progress shown while the list loads.
 * Subclasses fill the list; the views exist from onCreateView to onDestroyView.
 */
abstract class RecyclerTabFragment : BaseTabFragment() {

    lateinit var recyclerView: RecyclerView
    lateinit var loadingView: ContentLoadingProgressBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_recycler_tab, container, false)
        recyclerView = view.findViewById(R.id.recycler_view)
        loadingView = view.findViewById(R.id.loading_view)
        return view
    }
}
