/*
 * Drives a TV channel change and the tune that follows it. `startChannelChange` settles the
 * current channel, creates a `FastChannelChangeObserver` as the pending search, and asks
 * `CredentialManager.checkChannel` for the next channel on the io scheduler. The result is
 * delivered on the main thread into that search. On a channel, the search stops playback, records
 * it as `currentChannel`, shows the loading screen and relays it to its own subject.
 * `tuneToCurrentChannel` publishes `currentChannel` into the third element of `channelSubject`, at
 * once or after the pending search settles. `currentChannel`, `channelSearch` and the static
 * ParentalControls fields are shared between these paths.
 */
package app.playback5

import android.annotation.SuppressLint
import android.support.v4.media.session.PlaybackStateCompat
import app.di2.AppComponent
import app.epg.GalmetiaManager
import app.media.PlaybackSession
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.parental.ParentalControls
import com.symerex.client.connect.core.util.OptionalResult
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.settings.parental.TVParentalControlOverlay
import com.symerex.client.util.StringUtils
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.observers.DisposableObserver
import io.reactivex.rxjava3.subjects.PublishSubject
import com.symerex.client.connect.core.epg.fromChannel

class ChannelChangeHelper(
        val uiActionHandler: TvControllerFragment,
        val uiFragmentInterface: BrowseController,
) {
    /**
     * Written by the search on each found channel and read by `publishCurrentChannel`.
     * `startChannelChange` fills it from the EPG only when it is null.
     */
    var currentChannel: Channel? = null
    /**
     * Non-null only while a search is pending. Every terminal path of the observer clears it.
     */
    var channelSearch: FastChannelChangeObserver? = null
    val channelSubject = GalmetiaManager(uiActionHandler, uiFragmentInterface)

    /**
     * Passed to `checkChannel` to choose which way the search steps from the current channel.
     */
    var direction: TVParentalControlOverlay.ChannelChangeDirection =
            TVParentalControlOverlay.ChannelChangeDirection.DIRECTION_UP

    /**
     * Declared inner so that its callbacks can write the enclosing helper's `currentChannel` and
     * `channelSearch`.
     */
    inner class FastChannelChangeObserver() : DisposableObserver<Channel>() {
        /**
         * Relays this search's events to waiters registered by `tuneToCurrentChannel`. Being a
         * PublishSubject, it reaches only subscribers present when an event is sent.
         */
        val channelSubject: PublishSubject<Channel> = PublishSubject.create()
        override fun onNext(t: Channel) {
            val session = PlaybackSession.getInstance()
            // With no media controller, playback counts as stopped and no stop is sent.
            val playbackState =
                if (session.mediaController != null) session.mediaController!!.playbackState
                else null
            val state =
                if (playbackState != null) playbackState.state
                else PlaybackStateCompat.STATE_STOPPED
            // A stop is sent only while playback is in a state other than stopped or error.
            if (state != PlaybackStateCompat.STATE_STOPPED && state != PlaybackStateCompat.STATE_ERROR) {
                val controller = PlaybackSession.getInstance().mediaController
                controller?.transportControls?.stop()
            }

            currentChannel = t
            AppLogger.getInstance()
                .info("ChannelChangeHelper", "show loading fragment for channel id {} - {} {}", t.id, t.channelNumber, t.name)

            val contentData = ContentDataMapper.fromChannel(t)
            uiFragmentInterface.showLoadingFragment(contentData)
            dispose()
            // This is cleared before `tuneToCurrentChannel` below, so that call publishes at once
            // instead of waiting on this search's own subject.
            channelSearch = null
            if (ParentalControls.initialized) {
                tuneToCurrentChannel()
            }
            // Runs after the tune, so callers already waiting in `tuneToCurrentChannel` publish as
            // well.
            channelSubject.onNext(t)
        }

        override fun onComplete() {
            AppLogger.getInstance().verbose("ChannelChangeHelper", "Fast channel change complete")
            // Unlike `onNext` and `onError`, completion does not dispose the observer.
            channelSearch = null
            channelSubject.onComplete()
        }

        override fun onError(e: Throwable) {
            AppLogger.getInstance().error("ChannelChangeHelper", "Fast channel change failed with error: $e")
            dispose()
            channelSearch = null
            channelSubject.onError(e)
        }

    }

    companion object {
        @JvmField
        var tuningInProgress = false

        /**
         * Settles the starting channel, opens a new search and resolves the next channel
         * asynchronously. Both the success and error paths reset the ParentalControls state
         * afterwards.
         */
        @SuppressLint("CheckResult")
        @JvmStatic
        fun startChannelChange(helper: ChannelChangeHelper) {
            // An existing current channel is kept. Otherwise the channel id comes from
            // ChannelResolver, which reads the ParentalControls state before it is reset below.
            helper.currentChannel = helper.currentChannel
                                   ?: (AppManager.dependencyProvider.component as AppComponent)
                                           .getEpgRepository().getChannel(
                                                   ChannelResolver.resolveCurrentChannelId(helper.uiActionHandler)
                                           )

            AppLogger.getInstance().debug("ChannelChangeHelper", "startChannelChange: starting channel change (current channel id ${helper.currentChannel?.id})")
            helper.channelSearch = helper.FastChannelChangeObserver()
            // The search starts from the current channel's id. A null or empty id leads to the
            // empty branch.
            val nextChannelId = helper.currentChannel?.id

            // With no current channel id, an empty result is emitted, so the subscriber only logs,
            // ends the search and resets.
            val nextChannel =
                if (StringUtils.isNotEmpty(nextChannelId)) CredentialManager
                        .checkChannel(
                                (AppManager.dependencyProvider.component as AppComponent)
                                        .getEpgRepository().getChannel(nextChannelId),
                                io.reactivex.rxjava3.schedulers.Schedulers.io(), helper.direction, false)
                else io.reactivex.rxjava3.core.Single.just(OptionalResult.Empty.instance)

            nextChannel.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<OptionalResult> {
                        override fun accept(next: OptionalResult) {
                            if (next is OptionalResult.Empty) {
                                AppLogger.getInstance().debug("ChannelChangeHelper", "No next channel found")
                            } else {
                                // A Success holding null is treated the same as no next channel.
                                val channel = (next as OptionalResult.Success).value as Channel?
                                if (channel != null) {
                                    // This runs before the resets below, so `onNext` still sees
                                    // `ParentalControls.initialized` as the caller set it when it
                                    // decides whether to tune.
                                    helper.channelSearch?.onNext(channel)
                                }
                            }
                            // A search that found no channel ends here, so its waiters tune again.
                            helper.channelSearch?.onComplete()
                            // After this, ChannelResolver reads the fragment and player state
                            // again instead of the parental-controls content.
                            ParentalControls.initialized = false
                            ParentalControls.currentContent = null
                        }
                    }, object : Consumer<Throwable> {
                        override fun accept(t: Throwable) {
                            helper.channelSearch?.onError(t)
                            ParentalControls.initialized = false
                            ParentalControls.currentContent = null
                        }
                    })
        }

        @JvmStatic
        fun publishCurrentChannel(changeHelper: ChannelChangeHelper) {
            val channel = changeHelper.currentChannel
            AppLogger.getInstance().info("ChannelChangeHelper", "tuneToCurrentChannel: current channel id to play: ${channel?.id}")
            if (channel != null) {
                AppLogger.getInstance().info("ChannelChangeHelper", "tuneToCurrentChannel: initiate tune to channel ${changeHelper.currentChannel?.name}")
                (changeHelper.channelSubject.third as PublishSubject<Channel>).onNext(channel)
            }
        }
    }


    /**
     * Publishes the current channel directly when no search is pending. Otherwise it subscribes to
     * the search's subject and publishes once that subject emits, completes or fails.
     */
    fun tuneToCurrentChannel() {
        AppLogger.getInstance().debug("ChannelChangeHelper", "tuneToCurrentChannel")

        // While a search is pending, publishing waits until that search emits, ends or fails. Each
        // path publishes currentChannel, which the search sets before it emits.
        if (this.channelSearch != null) {
            // Wait until we get a valid next channel
            channelSearch?.channelSubject?.subscribe(object : DisposableObserver<Channel>() {
                override fun onNext(nextChannel: Channel) {
                    AppLogger.getInstance().info("ChannelChangeHelper", "tuneToCurrentChannel: settled on channel id ${nextChannel.id}")
                    // Disposed after the first channel, so later events from the same search are
                    // ignored.
                    dispose()
                    ChannelChangeHelper.publishCurrentChannel(this@ChannelChangeHelper)
                }

                override fun onError(e: Throwable) {
                    AppLogger.getInstance().error("ChannelChangeHelper", "tuneToCurrentChannel: error waiting for next channel: $e")
                    dispose()
                    ChannelChangeHelper.publishCurrentChannel(this@ChannelChangeHelper)
                }

                // Reached when the search ended without a channel, so `currentChannel` still holds
                // the channel the search started from.
                override fun onComplete() {
                    ChannelChangeHelper.publishCurrentChannel(this@ChannelChangeHelper)
                }
            })
        } else {
            AppLogger.getInstance().info("ChannelChangeHelper", "tuneToCurrentChannel: No current channel search underway")
            ChannelChangeHelper.publishCurrentChannel(this)
        }
    }
}
