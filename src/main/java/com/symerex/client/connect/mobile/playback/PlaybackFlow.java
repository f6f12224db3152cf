/*
 * Starts playback of a ContentData by two routes and shares state through two static fields.
 * playContent fetches and maps the item on an io thread, then maps it through
 * StreamSessionFunction and hands the result to PlaybackObserver on the main thread.
 * resolvePlayback runs a PlaybackChain gated by LoginCheck and reports to PlaybackSubscriber, or
 * sends errors to the callback. handleError picks between a coded ShareHandler error and a retry
 * dialog. PlaybackObserver reads and replaces subscription and writes currentContentId.
 */
package com.symerex.client.connect.mobile.playback;


import app.content2.PlaybackChain;
import app.content3.ContentMapper;
import app.dispatch5.DispatchTask;
import app.drm.LoginCheck;
import app.error.ErrorDialog;
import streamsession.StreamSessionFunction;

import io.reactivex.rxjava3.core.Single;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.media.playflow.PlaybackResolverException;
import com.symerex.client.connect.tv.ResumeContentConsumer;

import content.EpgChannel;

import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver;
import io.reactivex.rxjava3.internal.operators.completable.CompletablePeek;
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap;
import io.reactivex.rxjava3.internal.operators.single.SingleObserveOn;

import playback.PlaybackSubscriber;
import playback2.ShareHandler;

public final class PlaybackFlow {
    /**
     * Holds a pending profile-selection wait; PlaybackObserver disposes it before storing a new
     * one.
     */
    public static io.reactivex.rxjava3.disposables.Disposable subscription;
    /**
     * Set on success to the program id, or else the vod id; empty until then.
     */
    public static String currentContentId = "";

    public interface PlaybackCallback {
        void onError(Throwable th);

        void onSuccess();
    }

    @SuppressLint("CheckResult")
    public static void playContent(Activity activity, ContentData contentData, PlaybackCallback playbackCallback, boolean z) {
        Single singleFetchDma = EpgChannel.fetchDma(contentData, false);
        ContentMapper contentMapper = new ContentMapper(1);
        // The fetch and mapping run on the io scheduler, and observeOn moves their result and any
        // error to the main thread.
        Single on = new SingleFlatMap<>(singleFetchDma, (io.reactivex.rxjava3.functions.Function) contentMapper).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
        ResumeContentConsumer resumeContentConsumer = new ResumeContentConsumer(activity, contentData, z, 1);
        StreamSessionFunction streamSessionFunction = new StreamSessionFunction(activity, 9);
        // ResumeContentConsumer sees errors from the fetch or mapping before they reach
        // PlaybackObserver; StreamSessionFunction runs on the main thread, where the first stage
        // delivers.
        new SingleFlatMap<>(new io.reactivex.rxjava3.internal.operators.single.SingleDoOnError<>(on, resumeContentConsumer), streamSessionFunction).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new PlaybackObserver(activity, contentData, playbackCallback, z));
    }
    public static void handleError(Throwable th, Activity activity, ContentData contentData, boolean z) {
        // Resolver errors carry their own code and message and go to ShareHandler. Any other error
        // gets a generic dialog whose retry is a DispatchTask for the same content, and is logged.
        if (th instanceof PlaybackResolverException) {
            PlaybackResolverException playbackResolverException = (PlaybackResolverException) th;
            new ShareHandler(activity, z).showError(activity, playbackResolverException.getErrorCode(), playbackResolverException.getErrorMessage());
            return;
        }
        ErrorDialog.Builder errorDialogBuilder = new ErrorDialog.Builder("MobilePlaybackFlowController error " + th);
        errorDialogBuilder.setRetryAction(new DispatchTask(12, activity, contentData));
        errorDialogBuilder.show(activity);
        AppLogger.getInstance().log("b", "Playback Resolution failed with error: " + th);
    }

    public static CallbackCompletableObserver resolvePlayback(Activity activity, ContentData contentData, PlaybackCallback playbackCallback, boolean z) {
        // For null content the callback, if any, gets an IllegalArgumentException, and null is
        // returned, so callers must allow for a null observer.
        if (contentData != null) {
            // Media stats are started before the chain, so they cover login checking too.
            AppLogger.getInstance().startMediaStats();
            PlaybackChain playbackChain = new PlaybackChain();
            LoginController authenticationInfo = AppManager.dependencies.getAuthenticationInfo();
            playbackChain.autoPlay = true;
            io.reactivex.rxjava3.core.Completable toCompletable = playbackChain.toCompletable(new LoginCheck(authenticationInfo));
            io.reactivex.rxjava3.functions.Consumer<io.reactivex.rxjava3.disposables.Disposable> onSubscribe = Functions.emptyConsumer();
            io.reactivex.rxjava3.functions.Consumer<Throwable> consumer = Functions.emptyConsumer();
            io.reactivex.rxjava3.functions.Action action = Functions.EMPTY_ACTION;
            // Every hook passed to the peek is a no-op, so events pass through unchanged.
            io.reactivex.rxjava3.core.Completable completable = new CompletablePeek(toCompletable, onSubscribe, consumer, action, action, action, action);
            PlaybackSubscriber playbackSubscriber = new PlaybackSubscriber(activity, contentData, playbackCallback, z);
            // Completion goes to PlaybackSubscriber, and errors go to the callback only when it is
            // non-null. Disposing the returned observer cancels the chain.
            return (CallbackCompletableObserver) completable.subscribe(playbackSubscriber, th -> {
                if (playbackCallback != null) {
                    playbackCallback.onError(th);
                }
            });
        }
        if (playbackCallback != null) {
            playbackCallback.onError(new IllegalArgumentException("ContentData is required"));
        }
        return null;
    }

    /**
     * A playback start from a screen: the activity given, or the fragment's own when it is null.
     */
    public static Starter from(Activity activity, androidx.fragment.app.Fragment fragment) {
        // When activity is null the fragment must be attached, because requireActivity throws
        // IllegalStateException otherwise.
        return new Starter(activity != null ? activity : fragment.requireActivity());
    }

    public static final class Starter {
        private final Activity activity;

        Starter(Activity activity) {
            this.activity = activity;
        }

        /**
         * Plays contentData as playContent does. A start still pending through subscription is
         * disposed first, so only the latest tap plays.
         */
        public void startPlayback(ContentData contentData, io.reactivex.rxjava3.disposables.Disposable subscription, boolean resume, PlaybackCallback callback) {
            // The caller owns this subscription; it is only disposed here, and the static
            // PlaybackFlow.subscription is left untouched.
            if (subscription != null) {
                subscription.dispose();
            }
            playContent(activity, contentData, callback, resume);
        }
    }
}
