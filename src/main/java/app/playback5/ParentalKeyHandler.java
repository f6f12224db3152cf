/*
 * Handles the outcome of the parental-controls prompt shown over TV playback. A key that is not a
 * navigation key runs a channel check for the content's channel and, when that passes, starts
 * playback through PlaybackStarter. A navigation key is passed on to the browse fragment with
 * navigation blocked. When the parental check succeeds, onSuccess restarts the browse flow and
 * resumes the player through the media controller.
 */
package app.playback5;

import android.support.v4.media.session.MediaControllerCompat;
import android.view.KeyEvent;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.core.media.MediaErrorUtils;
import com.symerex.client.connect.core.parental.ParentalControls;
import com.symerex.client.connect.tv.BrowseController;
import com.symerex.client.connect.tv.TvControllerFragment;
import com.symerex.client.connect.tv.settings.parental.TVParentalControlOverlay;

import app.scheduler.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import actions.ControllerAction;
import app.di2.AppComponent;
import app.media.PlaybackSession;
import rxsupport.ErrorHandler;
import rxsupport.PlaybackStartFunction;

public final class ParentalKeyHandler implements ParentalControls.ParentalCallback {
    public final BrowseController mBrowseController;
    public final ContentData mContentData;
    public final MediaControllerCompat mMediaController;
    public final TvControllerFragment mFragment;

    public ParentalKeyHandler(final BrowseController browseController,
                              final ContentData contentData,
                              final MediaControllerCompat mediaController,
                              final TvControllerFragment fragment) {
        this.mBrowseController = browseController;
        this.mContentData = contentData;
        this.mMediaController = mediaController;
        this.mFragment = fragment;
    }

    @Override
    public final void onKeyResult(boolean isAllowed, KeyEvent keyEvent) {
        if (!ParentalControls.isNavigationKey(keyEvent)) {
            // The channel is looked up by the program's channel_id in the graph's EPG channel
            // manager, so the check runs against the lineup's Channel rather than the content
            // data.
            final Channel channel = ((AppComponent) AppManager.getComponentHolder().component)
                    .getEpgChannelManager()
                    .getChannel(mContentData.program.channel_id);
            PlaybackStarter starter = new PlaybackStarter(mBrowseController, mFragment);
            // The check runs on the io scheduler and its result is observed on the main thread,
            // because starting playback and the fragment action touch views; errors go to
            // ErrorHandler kind 4, not to the fragment.
            CredentialManager.checkChannel(channel,
                    Schedulers.io(), TVParentalControlOverlay.ChannelChangeDirection.DIRECTION_UP, true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapCompletable(new PlaybackStartFunction(starter, 2))
                    .subscribe(new ControllerAction(mFragment, 22), new ErrorHandler(4));
        } else {
            // Navigation is blocked before the key is replayed to the browse fragment, so the
            // fragment handles it with navigation already blocked.
            mBrowseController.setNavigationBlocked(true);
            mBrowseController.getFragment().onKeyDown(keyEvent);
        }
    }

    @Override
    public final void onSuccess() {
        // Refresh and resume the browse flow before any transport command is sent. Catch-up
        // content gets seekTo(DEFAULT_VALUE); anything else gets play().
        mBrowseController.setRefreshing(true);
        mBrowseController.resumeFlow();
        // The session comes from the app-wide PlaybackSession singleton, not from
        // mMediaController, so the catch-up test looks at whatever is playing now.
        app.media.session3.PlaybackSession mediaSession = PlaybackSession.getInstance().getSession();
        if (MediaErrorUtils.isCatchupAvailable(mContentData, mediaSession)) {
            mMediaController.getTransportControls().seekTo(PlaybackConstants.DEFAULT_VALUE);
        } else {
            mMediaController.getTransportControls().play();
        }
    }
}
