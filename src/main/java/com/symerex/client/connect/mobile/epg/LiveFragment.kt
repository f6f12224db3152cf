package com.symerex.client.connect.mobile.epg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.browse.CallbackDispatcher
import app.browse.CallbackDispatcher2
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.epg.fromChannel
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.mobile.R
import com.symerex.client.connect.mobile.home.RecyclerTabFragment
import com.symerex.client.connect.mobile.playback.PlaybackFlow
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * The phone's thumbnail guide (LiveContainerFragment with the guide mode off): one tile per channel
 * with its thumbnail, the program airing at [currentTime] and the channel name. A tap plays the
 * channel live. Once a minute [currentTime] moves on and tiles whose program has ended show the next
 * one; a changed channel list or a REFRESH_UI navigation reloads the tiles.
 */
class LiveFragment : RecyclerTabFragment() {

    /** The tiles, one per channel, in guide order; null until the channels have loaded once. */
    var content: MutableList<ContentData>? = null

    /** The first tile on screen; a reload scrolls back to it. */
    var scrollPosition = 0

    /** The time (seconds) the tiles' programs are picked for. */
    var currentTime = computeCurrentTime()

    private val adapter = TileAdapter()
    private val disposables = CompositeDisposable()
    private val tickDisposables = CompositeDisposable()

    private val epgRepository get() = AppManager.dependencies.getEpgRepository()

    override fun getTitle(): String = "Thumbnail Guide"

    fun computeCurrentTime(): Long = TimeUtils.now()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = GridLayoutManager(requireContext(), COLUMNS)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(list: RecyclerView, dx: Int, dy: Int) {
                scrollPosition = maxOf(layoutManager.findFirstVisibleItemPosition(), 0)
            }
        })
        disposables.add(epgRepository.channelsPublisher.observeOn(AndroidSchedulers.mainThread())
            .subscribe(CallbackDispatcher2(this, 16)))
        reloadThumbnails()
    }

    override fun onResume() {
        super.onResume()
        // The clock only runs while the tiles are on screen.
        tickDisposables.add(Observable.interval(TICK_SECONDS, TICK_SECONDS, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe(CallbackDispatcher(this, 17)))
    }

    override fun onPause() {
        tickDisposables.clear()
        super.onPause()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun onNavigate(navigationBarSelectedItem: String) {
        if (navigationBarSelectedItem.contains("com.symerex.mobiconnect.REFRESH_UI")) {
            refresh()
        }
    }

    /** Loads the channels again and keeps the list where it was. */
    fun refresh() {
        if (view != null) {
            reloadThumbnails()
        }
    }

    /**
     * Loads the channel list off the main thread and rebuilds every tile; a failure only hides the
     * loading view (app.dispatch.CallbackDispatcher kind 16).
     */
    fun reloadThumbnails() {
        loadingView.show()
        disposables.add(Single.fromCallable { epgRepository.getSortedChannels() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { channels -> showChannels(channels) },
                app.dispatch.CallbackDispatcher(this, 16)))
    }

    private fun showChannels(channels: List<Channel>) {
        currentTime = computeCurrentTime()
        content = channels.mapTo(ArrayList()) { channel ->
            ContentDataMapper.fromChannel(channel).also { it.liteProgram = epgRepository.getLiteProgram(channel.id) }
        }
        adapter.notifyDataSetChanged()
        recyclerView.scrollToPosition(minOf(scrollPosition, maxOf(adapter.itemCount - 1, 0)))
        loadingView.hide()
    }

    /** Tiles whose program has ended by [currentTime] (or that had none) take the program airing now. */
    fun refreshLiveRows() {
        val rows = content ?: return
        rows.forEachIndexed { index, row ->
            val program = row.liteProgram
            if (program == null || program.endTime <= currentTime) {
                val next = epgRepository.getLiteProgram(row.id)
                if (next != program) {
                    row.liteProgram = next
                    adapter.notifyItemChanged(index)
                }
            }
        }
    }

    inner class TileAdapter : RecyclerView.Adapter<TileViewHolder>() {

        override fun getItemCount(): Int = content?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileViewHolder =
            TileViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_live_tile, parent, false))

        override fun onBindViewHolder(holder: TileViewHolder, position: Int) {
            val row = content!![position]
            val programName = row.liteProgram?.name
            holder.title.text = if (programName.isNullOrEmpty()) row.title else programName
            holder.channelName.text = row.title
            val image = FrescoImage.Builder(holder.thumbnail)
            image.setContent(row)
            image.aspect = FrescoImage.ImageAspect.LANDSCAPE
            image.load()
            holder.itemView.setOnClickListener {
                val channel = epgRepository.getChannel(row.id)
                if (channel != null) {
                    PlaybackFlow.playContent(activity, ContentDataMapper.fromChannel(channel), null, true)
                }
            }
        }
    }

    class TileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: SimpleDraweeView = view.findViewById(R.id.live_tile_thumbnail)
        val title: TextView = view.findViewById(R.id.live_tile_title)
        val channelName: TextView = view.findViewById(R.id.live_tile_channel)
    }

    companion object {
        const val COLUMNS = 2
        const val TICK_SECONDS = 60L
    }
}
