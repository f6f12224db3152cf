/*
 * Binds program content into a banner card and keeps a small pool of recycled items. The shared
 * `holder` does a different job depending on how the binder was built. The Int constructor makes
 * it either a capped ArrayDeque for `pushRecycled` (kind 4) or the localized strings that
 * `bindContent` reads (any other kind). `bindContent` resolves the channel and builds the title,
 * expiry, quality and rating texts. It collects them into a CardState and passes that to the
 * subclass's `applyState`, and subclasses also supply `transform` and `createHolder`.
 */
package app.binders

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import app.content.ContentAvailability
import app.cards.CardState
import app.di2.AppComponent
import app.disk.LocalizedStrings
import app.imaging.Util
import app.keys.PoolKey
import app.pool.Poolable
import app.values.Payload

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.ChannelAssociatedData
import com.symerex.client.connect.core.media.MediaErrorUtils
import com.symerex.client.connect.core.media.config.MediaQualityLabelConfig
import com.symerex.client.connect.core.recording.RecordingViewHolder
import com.symerex.client.connect.core.ui.ContentImageLoader
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.TimeFormatter
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import com.symerex.client.connect.tv.R
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils

import java.util.ArrayDeque

abstract class CardBinder {

    val holder: Any?

    constructor(holder: Any?) {
        this.holder = holder
    }

    constructor(kind: Int) {
        // Any kind other than 4 gets the strings source, which is what `bindContent` casts
        // `holder` to; a binder of kind 4 can only recycle items.
        holder = when (kind) {
            4 -> {
                Util.HEX_CHARS
                // The cap itself is enforced in `pushRecycled`.
                ArrayDeque<Any>(MAX_VIEWS)
            }
            else -> AppManager.dependencies.localizedStrings
        }
    }

    val container: FrameLayout?
        get() {
            // Expects `holder` to be a ViewGroup or null, and yields it only when it is a
            // FrameLayout, otherwise null.
            val group = holder as ViewGroup?
            return group as? FrameLayout
        }

    fun bindContent(z: BannerViewHolder, data: ContentData) {
        val x = data.program

        val appComponent = AppManager.dependencies

        val channel: ChannelAssociatedData? =
            (appComponent as AppComponent).channelRepository().findChannel(x.channel_id)

        var d = ""
        var e = ""
        var qualityDescription = ""

        val name = if (channel != null) channel.name else ""

        val replayTv = data.isReplay()
        // Requires a binder whose holder is the localized strings, for example one built with a
        // kind other than 4.
        val strings = holder as LocalizedStrings

        if (replayTv) {
            d = strings.formatWithReplacements(
                R.string.phoenix_dvr_banner_replay_title,
                ImmutableMap.ofEntry(name, "{CHANNEL_NAME}")
            )

            // Minutes left until the program ends, with times in seconds: an end 1800 seconds
            // after now gives "30", and the integer division truncates 119 seconds to "1".
            val expiresIn = strings.format(
                R.string.phoenix_detailed_expires_in,
                ((x.end_time - TimeUtils.nowSeconds()) / 60L).toString()
            )
            e = expiresIn

            z.expiresView().text = expiresIn
            z.expiresView().visibility = View.VISIBLE
        } else {
            // A program that is neither replay nor in the future leaves the title empty and does
            // not touch the expiry view's visibility.
            if (x.start_time > TimeUtils.nowSeconds()) { //future program

                d = strings.formatWithReplacements(
                    R.string.phoenix_dvr_banner_future_title,
                    ImmutableMap.of(
                        "{DAY}",
                        TimeFormatter.formatDay(x.start_time * 1000L),
                        "{TIME}",
                        TimeUtils.format(
                            x.start_time * 1000L, if (ClientUtils.useDeviceTimeFormat())
                                TimeFormatter.timePattern()
                            else
                                "h:mm a"
                        ),

                        "{CHANNEL_NAME}",
                        name,
                    )
                )
                z.expiresView().visibility = View.GONE
            }
        }

        z.titleView.text = d

        // Falls back to the channel's aspect ratio only when the program has none and the channel
        // was found.
        val currentProgramAspectRatio =
            if (StringUtils.isEmpty(x.media_aspect_ratio) && channel != null)
                channel.mediaAspectRatio
            else
                x.media_aspect_ratio

        if (AppManager.dependencies.getClientConfig().isEnabled("show_video_quality_tag")) {
            val mediaQualityLabelConfig: MediaQualityLabelConfig? =
                MediaErrorUtils.getQualityLabelConfig(currentProgramAspectRatio)

            // The tag shows only when the client flag is on and the config says to display it with
            // a non-empty text key; its accessibility text also feeds the card state.
            if (mediaQualityLabelConfig != null && mediaQualityLabelConfig.shouldDisplay
                && StringUtils.isNotEmpty(mediaQualityLabelConfig.displayTextKey)
            ) {
                z.qualityTagView().visibility = View.VISIBLE
                z.qualityTagView().text =
                    strings.lookupString(mediaQualityLabelConfig.displayTextKey)
                qualityDescription = strings.lookupString(mediaQualityLabelConfig.accessibilityTextKey)
            } else {
                z.qualityTagView().visibility = View.GONE
            }

        } else {
            z.qualityTagView().visibility = View.GONE
        }


        val parentalGuidance =
            TokenTranslationMaps.formatContentToken(data, "parental_guidance_rating")
        z.ratingView().text = parentalGuidance

        val contentAvailableForPlayback = ContentAvailability.isAvailable(data)
        val accessibilityText = data.title

        val state = CardState(
            false,
            contentAvailableForPlayback,
            d,
            e,
            qualityDescription,
            name,
            "",
            parentalGuidance,
            accessibilityText
        )

        val labelBadge: ImageView = z.imageView

        ContentImageLoader.load(data, labelBadge, null, null, 28)

        // Subclasses decide how the collected texts reach the view holder; the base class sets
        // only the title, expiry, quality and rating views directly.
        applyState(z, state)

        if (!(AppManager.dependencies.getAccessibilityHelper().isAnnouncementEnabled())) {
            z.contentView().contentDescription = accessibilityText
        }
    }

    abstract fun transform(value: Payload): Payload

    abstract fun applyState(holder: RecordingViewHolder, state: CardState)

    abstract fun createHolder(): PoolKey

    /**
     * Items are dropped silently once the deque holds MAX_VIEWS entries: with 20 pooled, the 21st
     * offer is ignored. This works only when `holder` is the ArrayDeque from kind 4.
     */
    fun pushRecycled(item: Poolable) {
        (holder as ArrayDeque<Poolable>).let {
            if (it.size < MAX_VIEWS) {
                it.offer(item)
            }
        }
    }

    companion object {
        private const val MAX_VIEWS = 20
    }
}
