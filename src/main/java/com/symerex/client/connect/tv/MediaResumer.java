/*
 * Starts playback on the TV screen from saved or looked-up content. Every path builds a fresh
 * PlaybackHelper from navigation and screen, so both fields must be set before any call; this
 * class never assigns them. resume picks a ResumableContent source from mode and the profile, then
 * hands the outcome to PlaybackConsumer or MultiCallback. The remaining methods either play a
 * channel, program or recording directly, or log a failed lookup and fall back through
 * resolveInitialChannel(false, true).
 */
package com.symerex.client.connect.tv;

import android.annotation.SuppressLint;

import app.di2.AppComponent;

import app.disk.PlaybackConsumer;

import app.dispatch4.MultiCallback;

import mappers.ResumeTypeMapper;

import modes.ModeChecker;

import app.playback5.PlaybackHelper;

import io.reactivex.rxjava3.core.Single;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.connect.core.datasources.ContentUtils;
import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.core.media.UserExperienceModel;
import com.symerex.client.connect.core.media.data.ResumableContent;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;

import app.player2.ContentProgress;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;

public final class MediaResumer
{
    public BrowseController navigation;
    public Disposable resumeSubscription;
    public TvControllerFragment screen;
    public ConsumerSingleObserver liveSubscription;
    public ModeChecker mode;

    public final void resumeChannel(String id)
    {
        // Looks the repository up on each call instead of caching it.
        var epgService = AppManager.dependencies.getEpgRepository();

        Channel channel = epgService.getChannel(id);
        // An unknown id leaves playback untouched.
        if (channel != null)
        {
            var content = ContentDataMapper.fromChannel(channel);
            var helper = new PlaybackHelper(navigation, screen);
            helper.playContent(content);
        }
    }

    @SuppressLint("CheckResult")
    public final void resume(ContentData content, UserExperienceModel feature)
    {
        // content must be non-null here.
        String channelId = content.getChannelId();
        Single<ResumableContent> content2;
        // The mode check comes first, so lite UX mode is consulted only when mode is inactive;
        // both shortcut branches emit a result that is not resumable without any lookup.
        if (mode.isActive())
        {
            ResumableContent result = new ResumableContent();
            result.type = ResumableContent.Type.OTHER;
            result.resumable = false;

            content2 = Single.just(result);
        }
        else if (AppManager.dependencies.getProfileManager().isLiteUXMode())
        {
            ResumableContent result = new ResumableContent();
            result.type = ResumableContent.Type.LIVE;
            result.resumable = false;

            content2 = Single.just(result);
        }
        else
        {
            // Only this branch does asynchronous work, mapping the content's blackout status into
            // a ResumableContent.
            content2 = ContentUtils.getBlackoutStatus(content).map(new ResumeTypeMapper(content, -1, -1L, -1L));
        }

        // The Disposable returned here is dropped, which is why CheckResult is suppressed; success
        // goes to PlaybackConsumer with kind 2, and failure goes to MultiCallback with kind 9.
        content2.subscribe(new PlaybackConsumer(this, feature, content, channelId, 2), new MultiCallback(9, this, channelId));
    }

    /**
     * Plays the program that the channel showed at the stored position: the live channel resumes
     * in live mode.
     */
    public final void playChannel(ProgramData program, UserExperienceModel experience)
    {
        ContentData content = ContentDataMapper.fromProgram(program);
        // Mutates the caller's model, so the live mode stays set after this call returns.
        experience.mode = UserExperienceModel.Mode.LIVE_MODE;
        new PlaybackHelper(navigation, screen).playContent(content);
    }

    /** A failed program lookup falls back to the last watched channel. */
    public final void onChannelLookupFailed(String channelId, long position, Throwable error)
    {
        // The error is added through string concatenation, so its toString text is what appears in
        // the log.
        AppLogger.getInstance().error("MediaResumer", "Media resume: no program of channel " + channelId + " at " + position + ": " + error);
        new PlaybackHelper(navigation, screen).resolveInitialChannel(false, true);
    }

    /** Plays the stored recording from its saved position, starting paused unless playWhenReady. */
    public final void playRecording(ContentData content, Recording recording, boolean playWhenReady)
    {
        // The recording is mapped together with the program held by the passed content.
        ContentProgress request = new ContentProgress(ContentDataMapper.fromRecording(recording, content.program, false));
        request.autoResume = playWhenReady;
        new PlaybackHelper(navigation, screen).startPlayback(request);
    }

    /** A recording that can no longer be found falls back to the last watched channel. */
    public final void onRecordingLookupFailed(ContentData content, Throwable error)
    {
        AppLogger.getInstance().error("MediaResumer", "Media resume: recording of " + content.id + " not found: " + error);
        new PlaybackHelper(navigation, screen).resolveInitialChannel(false, true);
    }
}
