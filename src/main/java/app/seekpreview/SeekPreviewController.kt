/*
 * Drives a preview bubble that follows the seek bar thumb while the user scrubs through a media
 * session. subscribe registers one listener for a session token with the provider. When download
 * progress arrives and no bubble exists yet, the listener posts a task to the handler.
 * updateSeekPreview takes a position in milliseconds and snaps it to the thumbnail interval. It
 * then clamps the bubble inside the seek bar, posts the time label and resolves a tile image URL
 * from the seek model under its lock. The image is shown only if Fresco already caches it, and for
 * non-live streams a delayed prefetch of that position is scheduled. unsubscribe hides the bubble,
 * drops the holder and removes the listener stored for listener.token.
 */
package app.seekpreview

import android.os.Handler
import android.support.v4.media.session.MediaSessionCompat
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import app.launcher.DeferredTask as DispatchingCallback
import app.dispatch2.ActionRunnable
import app.dispatch4.UiTask
import app.launcher.DeferredTask
import app.scheduler.WorkSchedulers
import app.tasks.TaskRunner
import app.thumbnails.BubbleOverlayView
import app.thumbnails.PollingThumbnailPrefetcher
import app.thumbnails.ThumbnailListener
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.visualseek.MobiVisualSeek
import com.symerex.visualseek.MobiVisualSeekProvider
import com.symerex.visualseek.PrefetchTask
import io.reactivex.rxjava3.core.Completable
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap

/**
 * Inline seek preview logic
 */
class SeekPreviewController(
    val provider: MobiVisualSeekProvider,
    val handler: Handler,
    holderFactory: HolderFactory
) {
    /**
     * While holder is null, updateSeekPreview does nothing and onProgress requests a bubble;
     * unsubscribe sets it back to null.
     */
    var holder: BubbleOverlayView? = null
    /**
     * The factory must also be a Fragment, or construction throws ClassCastException.
     */
    val fragment = holderFactory as Fragment
    val listener = VisualSeekListener()

    /**
     * ThumbnailListener implementation
     */
    inner class VisualSeekListener : ThumbnailListener {
        // The token is stored by subscribe so that unsubscribe can find this listener's set again;
        // it stays null until a subscribe succeeds.
        var token: MediaSessionCompat.Token? = null

        override fun onReset() {
            AppLogger.getInstance().debug("a", "VisualSeekListener: onImagesDownloaded")
        }

        override fun onProgress(progress: Float) {
            AppLogger.getInstance().debug("a", "VisualSeekListener: onPassDownloaded {}", progress)
            // A task is posted only while no holder exists, so progress callbacks after the bubble
            // is created post nothing.
            if (holder == null) {
                handler.post(TaskRunner(6, this@SeekPreviewController, this))
            }
        }

        override fun onImageUrl(url: String) {
            AppLogger.getInstance().debug("a", "VisualSeekListener: onError, {}", url)
        }

        override fun onSeekIndex(index: Int) {
            throw NullPointerException()
        }
    }

    /**
     * Subscribes the listener to the visual seek model of the given session
     */
    fun subscribe(token: MediaSessionCompat.Token) {
        // A seek model must already exist for this token in the shared provider instance.
        // Otherwise nothing is registered, though listeners are then added to the provider passed
        // to the constructor.
        val current = MobiVisualSeekProvider.instance
        if (current != null && current.visualSeeks[token] != null) {
            listener.token = token
            // The listener set for a token is created on first use, and being a HashSet,
            // subscribing twice adds this listener only once.
            val listeners = provider.listeners[token]
            if (listeners == null) {
                val listeners2 = HashSet<ThumbnailListener>()
                listeners2.add(listener)
                provider.listeners[token] = listeners2
            } else {
                listeners.add(listener)
            }
            val sessions = provider.sessions
            // When a session already exists for the token, DispatchingCallback runs once on the
            // listener scheduler without waiting for the result.
            if (sessions != null && sessions[token] != null) {
                val session = sessions[token]
                val action = DispatchingCallback(2, session, listener)
                Completable.fromAction(action).subscribeOn(WorkSchedulers.listenerScheduler).subscribe()
            }
        } else {
            AppLogger.getInstance().debug("a", "No Visual seek model available")
        }
    }

    /**
     * Updates inline seek preview view when player position changes
     */
    fun updateSeekPreview(position: Int, ff: Boolean) {
        val holder = this.holder
        if (holder != null) {
            // Integer division drops the fraction at each step. For example, position 12345 gives
            // 12 seconds, and with a thumbnailInterval of 5 the step is 10.
            val seconds = position / 1000
            var step = seconds

            if (holder.showImage) {
                val thumbnailInterval = holder.thumbnailInterval
                step = (step / thumbnailInterval) * thumbnailInterval
            }

            // thumbWidth holds the snapped time, not a pixel width.
            holder.thumbWidth = step
            val seekBar = holder.seekBar
            val bubbleRoot = holder.bubbleRoot
            if (bubbleRoot != null) {
                // Layout params, bubble width (currentPosition), left padding (lastPosition),
                // right padding (lastIndex) and thumb bounds are cached on the holder on first
                // use. If the bubble measured 0 wide, its width is read again next call.
                if (holder.itemLayoutParams == null) {
                    holder.itemLayoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT)

                }

                if (holder.currentPosition == 0) {
                    holder.currentPosition = bubbleRoot.width
                }

                if (holder.lastPosition == -1) {
                    holder.lastPosition = seekBar.paddingLeft
                }

                if (holder.lastIndex == -1) {
                    holder.lastIndex = seekBar.paddingRight
                }

                if (holder.bounds == null) {
                    holder.bounds = seekBar!!.thumb.bounds
                }
                //calculate preview position relative to the thumbnail position
                holder.offset = seekBar.left + holder.bounds.exactCenterX().toInt()

                // Take lastPosition 20, a bubble 100 wide, seekBar.left 0 and right 500. An offset
                // of 40 is below 58, so the margin is 20. An offset of 460 is at least 450, so the
                // margin is 400. An offset of 200 gives 200 - 50 + 12 = 162.
                if (holder.offset < holder.lastPosition + holder.currentPosition / 2 - 12) {
                    holder.itemLayoutParams.leftMargin = holder.lastPosition
                } else if (holder.offset >= seekBar.right - holder.currentPosition / 2) {
                    holder.itemLayoutParams.leftMargin = seekBar.right - holder.currentPosition
                } else {
                    holder.itemLayoutParams.leftMargin = holder.offset - holder.currentPosition / 2 + 12
                }

                bubbleRoot.layoutParams = holder.itemLayoutParams
            }
            val timeView = holder.timeText
            // The label shows whole seconds back in milliseconds, so 12345 becomes 12000.
            val time = seconds * 1000
            //time under preview
            if (timeView != null) {
                timeView.let {
                    holder.handler.post(UiTask(it, time, 1))
                }
            }

            //live, catchup and recordings positions are scaled to milliseconds
            if (holder.seek.streamType.equals("recordings", ignoreCase = true) || holder.seek.streamType.equals("live", ignoreCase = true) || holder.seek.streamType.equals("catchup", ignoreCase = true)) {
                // VOD keeps thumbWidth in seconds. Live, catchup and recordings carry it in ms
                // from here on.
                holder.thumbWidth *= 1000
            }
            //resolve the preview image url
            var url: String? = null
            if (holder.showImage) {
                val seek: MobiVisualSeek = holder.seek
                var seekPosition = holder.thumbWidth
                // The tiles and frame indices are read while holding the seek model's monitor.
                synchronized(seek) {
                    if (seek.tiles.size > 0) {
                        // VOD snaps to vodInterval, and an interval of 0 skips the division. Live,
                        // catchup and recordings within 0..duration become absolute seconds: 10000
                        // with startTime 60000 gives 70.
                        if (seek.streamType.equals("vod")) {
                            val interval = seek.vodInterval
                            if (interval != 0) {
                                seekPosition = seekPosition / interval * interval
                            }
                        } else if ((seek.streamType.equals("live") || seek.streamType.equals("catchup") || seek.streamType.equals("recordings"))
                                && seekPosition >= 0 && seekPosition <= seek.duration) {
                            seekPosition = ((seekPosition + seek.startTime) / 1000L).toInt()
                        }
                        val frameIndex = seek.indexForPosition(seekPosition)
                        val frames = seek.frameIndices
                        // A URL is built only when frame indices exist and the computed index
                        // exceeds minFrameIndex; otherwise only visibility is updated.
                        if (frames != null && !frames.isEmpty() && seek.frameIndices[0] != null && frameIndex > seek.minFrameIndex) {
                            val tileIndex = seek.tileIndexFor(seek.frameIndices[frameIndex] as Int)
                            val name = seek.tiles[tileIndex].imageName
                            url = seek.buildImageUrl(seek.tiles[tileIndex].baseUrl, name)
                        }
                    }
                }
            }
            val imageUrl = url
            if (imageUrl == null) {
                holder.updateVisibility(ff)
            } else {
                // The image is set only when Fresco holds it in memory or disk cache; on a miss
                // nothing is shown now and the prefetch below fetches it.
                if (Fresco.getImagePipeline().isInBitmapMemoryCache(ImageRequest.fromUri(imageUrl)!!)) {
                    holder.thumbView!!.setImageURI(imageUrl)
                    holder.updateVisibility(ff)
                } else if (Fresco.getImagePipeline().isInDiskCacheSync(ImageRequest.fromUri(imageUrl)!!)) {
                    holder.thumbView.setImageURI(imageUrl)
                    holder.updateVisibility(ff)
                }

                // Live streams skip prefetching.
                if (!holder.seek.streamType.equals("live", ignoreCase = true)) {
                    //schedule a delayed download for the current position, cancelling the pending one
                    val seek: MobiVisualSeek = holder.seek
                    val seekPosition = holder.thumbWidth
                    // One prefetcher is created per seek model and reused afterwards, waiting 500
                    // ms for VOD and 250 ms for other stream types.
                    if (seek.prefetcher == null) {
                        val callback = DeferredTask(8, seek, null)
                        val dataSources: ConcurrentHashMap<String, DataSource<Void>> = seek.dataSources
                        val prefetcher = PollingThumbnailPrefetcher(seek, 0, dataSources)
                        prefetcher.onComplete = callback
                        prefetcher.prefetchWindow = seek.prefetchWindow
                        if (seek.streamType.equals("vod", ignoreCase = true)) {
                            prefetcher.delayMs = 500
                        } else {
                            prefetcher.delayMs = 250
                        }
                        seek.prefetcher = prefetcher
                    }
                    // A negative position cancels any pending prefetch and schedules none.
                    if (seekPosition < 0) {
                        val timer = seek.prefetcher.timer
                        if (timer != null) {
                            timer.cancel()
                        }
                    } else if (seek.streamType.equals("vod", ignoreCase = true)) {
                        val prefetcher = seek.prefetcher
                        val timer = prefetcher.timer
                        if (timer != null) {
                            timer.cancel()
                        }
                        // Each call cancels the previous Timer and starts a new one, because a
                        // cancelled Timer cannot be reused. Only the last position held for the
                        // whole delay is fetched.
                        val newTimer = Timer()
                        prefetcher.timer = newTimer
                        newTimer.schedule(PrefetchTask(prefetcher, seekPosition), prefetcher.delayMs.toLong())
                    } else {
                        // Non-VOD positions are turned into absolute seconds with startTime, as in
                        // the URL step, but without the duration range check.
                        val startSeconds = ((seekPosition + seek.startTime) / 1000L).toInt()
                        val prefetcher = seek.prefetcher
                        val timer = prefetcher.timer
                        if (timer != null) {
                            timer.cancel()
                        }
                        val newTimer = Timer()
                        prefetcher.timer = newTimer
                        newTimer.schedule(PrefetchTask(prefetcher, startSeconds), prefetcher.delayMs.toLong())
                    }
                }
            }
        }
    }

    /**
     * Unsubscribes the listener from the visual seek provider
     */
    fun unsubscribe() {
        val holder = this.holder
        if (holder != null) {
            val bubbleRoot = holder.bubbleRoot
            // The bubble is hidden through a task on the holder's handler, and only if it is not
            // already GONE.
            if (bubbleRoot != null && bubbleRoot.visibility != View.GONE) {
                holder.handler.post(ActionRunnable(bubbleRoot, 10))
            }
            val seek = holder.seek
            if (seek.pendingCallback != null) {
                seek.pendingCallback = null
            }
        }
        // The holder is cleared even when already null, and the listener leaves its token's set
        // while the set itself stays in the map.
        this.holder = null
        val listeners = provider.listeners[listener.token]
        listeners?.remove(listener)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    interface HolderFactory {
        fun createHolder(token: MediaSessionCompat.Token, visible: Boolean): BubbleOverlayView?
    }
}
