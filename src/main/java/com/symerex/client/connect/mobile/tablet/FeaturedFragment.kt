package com.symerex.client.connect.mobile.tablet

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.ContentRepository
import app.deeplink2.DeepLinkBuilder
import app.featured.FeaturedViewModel
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.mobile.R
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The tablet's featured page: the featured entities (FeaturedViewModel's ids) as one list.
 * DataObserver loads the entities of each id set through [contentRepository] and
 * FeaturedDataObserver shows them; ForwardingCallback refreshes the page when it shows again.
 */
class FeaturedFragment : Fragment() {

    lateinit var recyclerView: RecyclerView
    lateinit var loadingView: View

    /** The loading indicator, under the name the load's end hides it by. */
    val progressBar: View
        get() = loadingView

    val contentRepository: ContentRepository = AppManager.dependencies.getContentRepository()

    /** The running entity load; disposed (not null) while none runs. */
    var loadDisposable: Disposable = Disposable.disposed()

    /** The list's scroll position from before a reload, put back once the new items show. */
    var mScrollStateParcelable: Parcelable? = null
    var savedScrollState: Parcelable?
        get() = mScrollStateParcelable
        set(value) {
            mScrollStateParcelable = value
        }

    var dataLoaded = false
    var dataStale = false
    var lastRefreshTime = 0L

    val isRefreshing: Boolean
        get() = !loadDisposable.isDisposed

    private val items = ArrayList<ContentData>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_featured, container, false)
        recyclerView = view.findViewById(R.id.featured_list)
        loadingView = view.findViewById(R.id.featured_loading)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = ItemAdapter()
        return view
    }

    /** Each id set that the view model publishes loads the featured entities again (DataObserver's featured arm). */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ViewModelProvider(requireActivity())[FeaturedViewModel::class.java].featuredIdsData
            .observe(viewLifecycleOwner, app.movies.DataObserver(this, 4))
    }

    /** Loads the featured entities again: the view model publishes its ids once more. */
    fun refreshContent() {
        val viewModel = ViewModelProvider(requireActivity())[FeaturedViewModel::class.java]
        viewModel.featuredIdsData.value = viewModel.featuredIds
    }

    /** Shows [content] in place of the list's items and puts the saved scroll position back. */
    fun showContent(content: List<ContentData>) {
        items.clear()
        items.addAll(content)
        recyclerView.adapter?.notifyDataSetChanged()
        mScrollStateParcelable?.let { recyclerView.layoutManager?.onRestoreInstanceState(it) }
    }

    private inner class ItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(TextView(parent.context)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            (holder.itemView as TextView).text = item.title ?: item.name
            // an item opens its page by its link as a recordings row's card does; a section's label (no type) opens nothing
            holder.itemView.setOnClickListener(if (item.type == null) null else View.OnClickListener {
                DeepLinkBuilder.openLink(requireActivity(), DeepLinkBuilder.buildContentDetailsLink(item, null, false), null, null)
            })
        }

        override fun getItemCount(): Int = items.size
    }
}
