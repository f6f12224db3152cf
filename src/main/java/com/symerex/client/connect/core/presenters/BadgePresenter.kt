/*
 * Binds a content item's badges to a badge view by first clearing every badge and hiding the
 * progress bar, then running a reactive chain that receives a BadgeInfo for the content and turns
 * it into a Completable. When the info has something to show, the work is handed to a
 * BadgeInfoBinder together with the view, progress bar, content, upcoming flag and root view.
 * Completion goes to BindCompleteAction, and errors are logged under the "Badges" tag. The nested
 * BadgeBinding object separately sets the badge text and shows a series or movie badge for recent
 * content.
 */
package com.symerex.client.connect.core.presenters

import android.view.View
import android.widget.ProgressBar
import com.hay.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.device.ActionAdapter
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.networks.ApiCall
import com.symerex.client.util.TimeUtil
import java.util.concurrent.TimeUnit
import prefs.ToastUtil
import rx.Completable
import rx.Single
import rx.schedulers.Schedulers

/**
 * Presenter.
 * Binds the badges of a [ContentData] to a [BadgeView].
 */
class BadgePresenter {

    val stateHolder: BadgeStateHolder = BadgeStateHolder()

    fun bindView(
        badgeView: BadgeView,
        progressBar: ProgressBar,
        content: ContentData,
        disableUpcoming: Boolean,
        rootView: View?
    ): zc.s_2 {
        // disable and reset any badges
        with(badgeView) {
            // All eight badges are reset before anything loads, so badges left over from an
            // earlier bind of this view don't stay visible when this content has none.
            hdBadge.reset()
            newBadge.reset()
            channelBadge.reset()
            recordedBadge.reset()
            titleBadge.reset()
            upcomingBadge.reset()
            seriesBadge.reset()
            movieBadge.reset()
        }
        // The progress bar stays hidden here; only the binder created below receives it and can
        // change it.
        progressBar.visibility = View.GONE

        var quickInfo: BadgeInfo? = null
        return Single.b(ApiCall(2, this, content))
            .r(Schedulers.io())
            .h({ badgeInfo: BadgeInfo ->
                return@h when {
                    // no badge info to show
                    badgeInfo.channelLabel.isEmpty() && badgeInfo.episodeLabel.isEmpty() &&
                            badgeInfo.upcomingCount <= 0 && !badgeInfo.isUpcoming -> {
                        Completable.c()
                    }
                    badgeInfo == quickInfo -> Completable.c()
                    else -> {
                        // The binder receives this presenter and every input of bindView, so it
                        // has all it needs to update the view from this BadgeInfo.
                        val badgeInfoBinder = BadgeInfoBinder(
                            this,
                            badgeInfo,
                            badgeView,
                            progressBar,
                            content,
                            disableUpcoming,
                            rootView
                        )
                        Completable.g(Completable.i(badgeInfoBinder))
                            .D(bd.a_2.a())
                    }
                }
            })
            .B(
                BindCompleteAction(0, this, badgeView, rootView),
                ActionAdapter({ e: Throwable ->
                    AppLogger.get().error("Badges", "Error binding badges: $e")
                }, 9)
            )
    }


    /**
     * These are stateless helpers; they work directly on the given BadgeView and don't touch the
     * presenter's state holder.
     */
    object BadgeBinding {

        /**
         * Sets the badge text for a [ContentData].
         *
         * @param data the content data info.
         * @param badgeView badge view component to play with.
         */
        fun bindBadgeText(data: ContentData?, badgeView: BadgeView) {
            if (data == null) return

            val badgesEnabled: Boolean? = null
            ToastUtil.getPreference(R.string.pref_enable_content_info_badges)
            if (badgesEnabled == true && "See More" != data.title) {
                if (data.type == ContentData.Type.CHANNEL) {
                    // The channel text is "CH " followed by the EPG channel number, or else the
                    // tile's channel number, or nothing more if neither is present; channel 7
                    // gives "CH 7".
                    val channelBuilder = StringBuilder("CH ")
                    val epgChannel = data.epgChannel
                    if (epgChannel != null) {
                        channelBuilder.append(epgChannel.channelNumber)
                    } else {
                        val tile = data.tile
                        if (tile != null) {
                            channelBuilder.append(tile.channel_number)
                        }
                    }
                    badgeView.setBadgeText(channelBuilder.toString())
                } else {
                    // Other content shows its content id, with "_SEARCH_HIT" added for shared
                    // search hits; id 42 as a search hit gives "42_SEARCH_HIT".
                    val contentBuilder = StringBuilder("${data.contentId}")
                    if (data.type == ContentData.Type.SHARED_REF_SEARCH_HIT) {
                        contentBuilder.append("_SEARCH_HIT")
                    }
                    badgeView.setBadgeText(contentBuilder.toString())
                }
            }
        }

        /**
         * Content badges will show based on the age and type of the content.
         *
         * @param data content to use for logic
         * @param view which badges to show
         */
        fun bindBadgeVisibility(data: ContentData?, view: BadgeView) {
            if (data == null) return

            // The text is set first, then the age check below may also show one badge.
            bindBadgeText(data, view)
            val now = TimeUtil.nowInSeconds()
            // The timestamp must lie strictly before now, and toDays truncates, so content up to
            // just under 72 hours old passes: 71h59m gives 2 days, while exactly 72h gives 3 and
            // fails.
            val timestamp = data.timestamp
            // if the timestamp of the tile is at most 2 days old then show the series or movie badge
            if (timestamp < now &&
                TimeUnit.SECONDS.toDays(now - timestamp) <= 2
            ) {
                with(view) {
                    when {
                        "series".equals(data.contentId, ignoreCase = true) -> {
                            // resetBadges runs before the chosen badge is made visible, so it is
                            // the only badge showing.
                            resetBadges()
                            seriesBadge.getView().visibility = View.VISIBLE
                        }
                        else -> when (data.contentType) {
                            // Movies, highlights and short-form content all share the movie badge;
                            // any other type leaves the badges as they are.
                            ContentData.ContentType.MOVIE,
                            ContentData.ContentType.HIGHLIGHTS,
                            ContentData.ContentType.SHORT_FORM -> {
                                resetBadges()
                                movieBadge.getView().visibility = View.VISIBLE
                            }
                            else -> {}
                        }
                    }
                }
            }
        }
    }
}
