/*
 * Handles the two post-roll choices offered by the phone player. onPlayCurrent closes the player
 * and broadcasts a close of the series recording list when the current channel content is a
 * recording. It then posts a UiActionRunnable for the chosen item to the main thread. onPlayNext
 * sends the next item through PlaybackFlow.resolvePlayback and closes the player only when that
 * fails with a PlaybackException.
 */
package com.symerex.client.connect.mobile.playback;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.playback.PlaybackSessionModel;
import app.profile.UiActionRunnable;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.authorization.PlaybackException;

import postroll.PostrollActions;

public final class MobilePlaybackListener implements PostrollActions {
    public final MobilePlaybackFragment fragment;
    public final PlaybackSessionModel playbackState;

    public MobilePlaybackListener(MobilePlaybackFragment mobilePlaybackFragment, PlaybackSessionModel playbackSessionModel) {
        this.fragment = mobilePlaybackFragment;
        this.playbackState = playbackSessionModel;
    }

    @Override // postroll.PostrollActions
    public void onPlayCurrent(ContentData contentData) {
        this.fragment.closePlayback();
        if (this.playbackState.channelContent.contentType.equals("recording")) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.fragment.getContext()).sendBroadcast(new Intent("com.symerex.mobiconnect.CLOSE_SERIES_RECORDING_LIST"));
        }
        // Posting to the main looper runs the action after the current call returns, so it follows
        // closePlayback and the broadcast.
        new Handler(Looper.getMainLooper()).post(new UiActionRunnable(contentData, 23));
    }

    @Override // postroll.PostrollActions
    public void onPlayNext(ContentData contentData) {
        // Success needs no action here; the false flag is passed through to PlaybackSubscriber.
        PlaybackFlow.resolvePlayback(this.fragment.getActivity(), contentData, new PlaybackFlow.PlaybackCallback() {

            @Override // com.symerex.client.connect.mobile.playback.PlaybackFlow.PlaybackCallback
            public void onSuccess() {
            }

            @Override // com.symerex.client.connect.mobile.playback.PlaybackFlow.PlaybackCallback
            public void onError(Throwable th) {
                if (th instanceof PlaybackException) {
                    MobilePlaybackListener.this.fragment.closePlayback();
                }
            }
        }, false);
    }
}
