/*
 * Standby overlay shown over TV playback. onStart builds a media controller for the current
 * session (if it has a token) and binds the playing content's details. onResume pauses the player
 * through that controller and starts a timeout whose length comes from the client config.
 * onDestroy stops the timeout and, unless the overlay was hidden because the app was backgrounded
 * or a multiview screen is in front, resumes or restarts playback. The continue button and the
 * timeout observer both work through this fragment, and StandbySwitch closes the overlay so that
 * onDestroy does the resuming.
 */
package app.playback5;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.lifecycle.AppLifecycle;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.media.session.State;
import com.symerex.client.connect.tv.R;
import com.symerex.client.connect.tv.multiview.MultiViewFragment;

import java.util.concurrent.TimeUnit;

import app.scheduler.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import alert.ClickDispatcher;
import messages.MessageHelper;
import app.playback.PlaybackSessionModel;
import app.media.PlaybackSession;
import app.screens.PlaybackBaseFragment;

/**
 * Overlay shown during standby, with a timer taken from client config. On destroy it either sends
 * play() to a session that has not stopped or starts playback again.
 */
public class StandbyFragment extends PlaybackBaseFragment {
    public static final int DEFAULT_VALUE = 0;
    public Button mContinueButton;
    public StandbyTimeoutObserver mTimeoutObserver;
    public StandbyViewHolder mViewHolder;
    public StandbyHelper mStandbyHelper;
    /**
     * Set by onStart when the app is in the background; onDestroy then leaves playback alone.
     */
    public boolean mHiddenByBackground = false;
    /**
     * Built only in onStart when the current session has a token; while it is null, onResume sends
     * no pause and onDestroy sends no play.
     */
    public MediaControllerCompat mMediaController = null;
    public MediaControllerCompat.Callback mPlaybackListener = null;

    @Override
    public boolean isOverlayFragment() {
        return true;
    }

    @Override
    public String getTitle() {
        return "Stand by";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.activity_standby, container, false);
        this.mViewHolder = new StandbyViewHolder(ret);
        this.mStandbyHelper = new StandbyHelper();
        this.mContinueButton = (Button) ret.findViewById(R.id.continue_button);
        this.mContinueButton.setOnClickListener(new ClickDispatcher(this, 8));
        return ret;
    }

    @Override
    public void onDestroy() {
        // The timer is disposed first, so the timeout cannot fire on a destroyed fragment.
        StandbyTimeoutObserver timeoutObserver = this.mTimeoutObserver;
        if (timeoutObserver != null) {
            timeoutObserver.dispose();
            this.mTimeoutObserver = null;
        }
        // Playback is touched only when the overlay was not hidden by backgrounding, a UI
        // interface exists, and its fragment is not the multiview screen.
        if (!this.mHiddenByBackground && this.uiInterface != null && !(this.uiInterface.getFragment() instanceof MultiViewFragment)) {
            app.media.session3.PlaybackSession activeMediaSession = PlaybackSession.getInstance().getSession();
            // A session that exists and has not stopped only needs play(); if no controller was
            // built, nothing is sent. A missing or stopped session is started again through
            // PlaybackStarter instead.
            if (activeMediaSession != null && activeMediaSession.getStateMachine() != null
                    && activeMediaSession.getStateMachine().getState() != State.STOPPED) {
                MediaControllerCompat mediaControllerCompat = this.mMediaController;
                if (mediaControllerCompat != null) {
                    mediaControllerCompat.getTransportControls().play();
                }
            } else {
                PlaybackStarter starter = new PlaybackStarter(this.uiInterface, this.controlsInterface);
                AppLogger.getInstance().trace();
                starter.start(false, false);
            }
        }
        // super.onDestroy runs last, after the playback decision, which still reads uiInterface
        // and controlsInterface.
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.getInstance().debug("J", "onResume");
        Boolean isGarvetixEnabled = true;
        MessageHelper.getString(R.string.cannot_continued_stmt);
        if (isGarvetixEnabled.equals(null)) {
            MessageHelper.showMessage(R.string.cannot_continued_msg);
        }
        // The timeout is given in seconds by standby_ui_timeout_sec; a value of 30, for example,
        // fires the observer on the main thread 30 seconds after resume.
        long appConfigStandbyTimeout = AppManager.dependencyProvider.getClientConfig().getLong("standby_ui_timeout_sec");
        // Disposing the previous timer keeps a single timeout running across repeated resumes.
        if (this.mTimeoutObserver != null) {
            this.mTimeoutObserver.dispose();
        }
        // firstOrError turns the one-shot timer into a Single, so StandbyTimeoutObserver kind 0
        // gets exactly one result or error.
        this.mTimeoutObserver = Observable.timer(appConfigStandbyTimeout, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).firstOrError().subscribeWith(new StandbyTimeoutObserver(this, 0));
        // pause() is sent only if onStart built a controller; with no session token mMediaController
        // stays unset.
        if (this.mMediaController != null) {
            this.mMediaController.getTransportControls().pause();
        }
        // Focus goes to the continue button so that a single press from the remote ends standby.
        this.mContinueButton.requestFocus();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLogger.getInstance().debug("J", "onStart");
        // Returning early leaves mMediaController null, so onResume sends no pause.
        if (this.uiInterface == null) {
            AppLogger.getInstance().debug("J", "mUIFragmentInterface is null.");
            return;
        }
        // When started while the app is in the background, the overlay hides itself and records
        // why, so that onDestroy skips resuming.
        if (AppLifecycle.State.BACKGROUND.equals(AppManager.appLifecycle.getState())) {
            this.mHiddenByBackground = true;
            this.uiInterface.hideOverlay();
            AppLogger.getInstance().debug("J", "Hide Standby fragment when user foregrounded.");
            return;
        }
        app.media.session3.PlaybackSession mediaSession = PlaybackSession.getInstance().getSession();
        MediaSessionCompat.Token sessionToken = null;
        if (mediaSession != null) {
            sessionToken = mediaSession.getSessionToken();
        }
        if (sessionToken != null) {
            try {
                this.mMediaController = new MediaControllerCompat(getContext(), sessionToken);
            } catch (Exception e) {
                // A controller that cannot be built over a valid token is treated as fatal.
                throw new IllegalStateException("Media session is unavailable!", e);
            }
        }
        if (this.uiInterface != null) {
            // Content details are bound, and their periodic updates started, only when both the
            // content and program data are present; otherwise the gap is only logged.
            PlaybackSessionModel currentSession = PlaybackSession.getInstance().getPlayerState();
            if (currentSession != null) {
                ContentData contentData = currentSession.getContentData();
                if (contentData == null) {
                    AppLogger.getInstance().debug("J", "Alert: Current playing contentData is null");
                } else if (currentSession.getProgramData() == null) {
                    AppLogger.getInstance().debug("J", "Alert: Current playing program is null");
                } else {
                    this.mStandbyHelper.bind(this.mViewHolder, contentData);
                    this.mStandbyHelper.startUpdates(this.mViewHolder);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        StandbyHelper standbyHelper = this.mStandbyHelper;
        // Stops the updates that startUpdates began in onStart; clearing the field lets a later
        // onStart set a new subscription.
        Disposable timerSubscription = standbyHelper.timerSubscription;
        if (timerSubscription != null) {
            timerSubscription.dispose();
        }
        standbyHelper.timerSubscription = null;
    }

    /** The standby state as the continue button sets it (alert.ClickDispatcher kind 8). */
    public final StandbySwitch controller = new StandbySwitch();

    public final class StandbySwitch {
        /**
         * true: the viewer is still watching, so the standby screen closes (its onDestroy then
         * resumes playback).
         */
        public void setStandby(boolean stillWatching) {
            // Passing false does nothing; only true with a live UI interface hides the overlay.
            if (stillWatching && uiInterface != null) {
                uiInterface.hideOverlay();
            }
        }
    }
}
