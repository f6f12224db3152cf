package com.symerex.client.connect.mobile.playback

import android.app.Activity
import app.playback4.PlaybackHandler
import io.reactivex.rxjava3.core.Single

/**
 * The phone player's parental PIN prompt: the PIN challenge dialog of PlaybackHandler's PIN
 * dispatch, shown over [activity] with the content's rating, as a Single of the answer (true when
 * the PIN was accepted); content without a rating shows none. While an info overlay already shows,
 * no dialog is created.
 */
class ParentalAction {
    fun prompt(activity: Activity, contentRating: String?): Single<Any> =
        Single.create(PlaybackHandler(null, activity, contentRating.orEmpty(), 0)::onDispatch)
}
