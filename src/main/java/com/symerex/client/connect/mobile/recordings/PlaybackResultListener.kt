/*
 * Handles the result of playback started from the movie details screen: success finishes its
 * activity, and an error re-enables the play button locked on tap.
 */
package com.symerex.client.connect.mobile.recordings

import com.symerex.client.connect.mobile.playback.PlaybackFlow

class PlaybackResultListener(val fragment: MovieRecordingDetailsFragment) : PlaybackFlow.PlaybackCallback {
    override fun onSuccess() {
        fragment.activity?.finish()
    }

    override fun onError(throwable: Throwable?) {
        fragment.playMovieButton.isClickable = true
    }

}
