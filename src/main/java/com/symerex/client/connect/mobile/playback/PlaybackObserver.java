/*
 * Receives the resolved ContentData from PlaybackFlow.playContent on the main thread and opens it.
 * On success it records the playing id, disposes any earlier profile-selection wait and hands the
 * content to a PlaybackActivity's view model. It then opens the details link with start-playback
 * extras. When a profile must be chosen first, it opens the My Content link instead and waits on
 * the profile selection status. On error it shows an alert or the shared playback error, logs, and
 * forwards to the callback.
 */
package com.symerex.client.connect.mobile.playback;

import io.reactivex.rxjava3.core.SingleObserver;

import android.app.Activity;
import android.content.Intent;

import app.deeplink2.DeepLinkBuilder;
import app.details2.PlaybackActivity;
import app.disk.PlaybackConsumer;
import app.resources.LogHelper;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.media.MediaErrorUtils;
import com.symerex.client.connect.core.media.authorization.PlaybackException;
import com.symerex.client.connect.core.media.playflow.PlaybackResolverException;

public final class PlaybackObserver implements SingleObserver {
    public final Activity activity;
    public final PlaybackFlow.PlaybackCallback callback;
    public final ContentData contentData;
    public final boolean closeDetailsOnEnd;

    public PlaybackObserver(Activity activity, ContentData contentData, PlaybackFlow.PlaybackCallback playbackCallback, boolean z) {
        this.activity = activity;
        this.closeDetailsOnEnd = z;
        this.callback = playbackCallback;
        this.contentData = contentData;
    }

    @Override
    public void onSuccess(Object result) {
        ContentData contentData = (ContentData) result;
        // A program id wins over a vod id; if neither is set, currentContentId keeps its earlier
        // value.
        if (contentData.program != null) {
            PlaybackFlow.currentContentId = contentData.program.id;
        } else if (contentData.vod != null) {
            PlaybackFlow.currentContentId = contentData.vod.id;
        }
        // Disposed and cleared here, so at most one profile-selection wait is live; a new one may
        // be stored below.
        if (PlaybackFlow.subscription != null) {
            PlaybackFlow.subscription.dispose();
            PlaybackFlow.subscription = null;
        }
        if (this.activity instanceof PlaybackActivity) {
            ((PlaybackActivity) this.activity).viewModel.setContentToPlay(contentData);
        }
        final Intent intent = new Intent();
        intent.putExtra("should_start_playback", true);
        intent.putExtra("close_details_on_playback_ended", this.closeDetailsOnEnd);
        // The extras ask the details screen to start playback from position 0 and say whether to
        // close details when it ends.
        intent.putExtra("media_last_seek_position", 0);
        // A one-element array, so PlaybackConsumer and openLink can share the same flags by
        // reference.
        final int[] iArr = {Intent.FLAG_ACTIVITY_SINGLE_TOP};
        ProfileManager s = AppManager.dependencies.getProfileManager();
        if (s.isProfileSelectionNeeded()) {
            // The start-playback intent goes to PlaybackConsumer, and the My Content link opens
            // with a null intent.
            PlaybackFlow.subscription = s.getProfileSelectionStatusObservable().subscribe(new PlaybackConsumer(this.activity, contentData, iArr, intent, 3));
            DeepLinkBuilder.openLink(this.activity, DeepLinkBuilder.buildMyContentLink(), iArr, null);
        } else {
            DeepLinkBuilder.openLink(this.activity, DeepLinkBuilder.buildContentDetailsLink(contentData, null, true), iArr, intent);
        }
        PlaybackFlow.PlaybackCallback playbackCallback = this.callback;
        if (playbackCallback != null) {
            playbackCallback.onSuccess();
        }
    }

    @Override
    public void onError(Throwable th) {
        if (th instanceof PlaybackException) {
            AppManager.dependencies.getLogHelper().getClass();
            LogHelper.ToastStrings.logStartup();
            MediaErrorUtils.showMediaAlert(this.activity, th);
        } else if (!(th instanceof PlaybackResolverException)) {
            PlaybackFlow.handleError(th, this.activity, this.contentData, this.closeDetailsOnEnd);
        }
        // Logs the cause, which is null when th has none.
        AppLogger.getInstance().log("b", "Error playing content. Message: " + th.getCause());
        PlaybackFlow.PlaybackCallback playbackCallback = this.callback;
        if (playbackCallback != null) {
            playbackCallback.onError(th);
        }
    }

    @Override
    public final void onSubscribe(io.reactivex.rxjava3.disposables.Disposable disposable) {
    }
}
