/*
 * Starts and restarts playback for a browse screen. Each public entry point disposes the chain
 * held in disposable before subscribing and storing a new one, so only the latest start on this
 * instance stays live. Content is chosen as the last watched channel, the profile's previous
 * channel or the current channel. buildStartCompletable then either reloads that channel or calls
 * prepareStart, with ChannelStartErrorHandler as the error fallback. prepareStart resolves the
 * stream uri and either adjusts an identical running stream through PlaybackTask or runs a
 * deferred action, the playback chain, a parental check and CaseMapper on the main thread.
 */
package app.playback5;

import android.net.Uri;

import app.actions.CompletionAction;
import app.alerts.ParentalFlags;
import app.content2.CaseMapper;
import app.content2.PlaybackChain;
import app.di2.AppComponent;
import app.dispatch.DispatchingCallback;
import app.dispatch.DispatchingErrorCallback;
import app.dispatch4.DeferredAction;
import app.error.ErrorDialog;
import app.media.PlaybackSession;
import app.media.session3.LoggingConsumer;
import app.playback.PlaybackSessionModel;
import app.player2.ContentProgress;
import app.screens.ContentSource;
import app.ui.DispatchRunnable;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.core.epg.EpgUtils;
import com.symerex.client.connect.core.lifecycle.AppLifecycle;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.media.MediaPlaybackHelper;
import com.symerex.client.connect.core.profile.LocalProfileData;
import com.symerex.client.connect.core.profile.LocalProfileDataManager;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.connect.core.profile.CallbackAdapter;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.Result2;
import com.symerex.client.connect.tv.BrowseController;
import com.symerex.client.connect.tv.ResumeCallback;
import com.symerex.client.rest.data.Profile;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver;
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap;
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMapCompletable;
import io.reactivex.rxjava3.internal.operators.single.SingleObserveOn;

import java.util.ArrayList;
import java.util.Arrays;

public final class PlaybackHelper {
   public static final int START_SEQUENCE = 0;
   /**
    * Holds the chain running on this helper; each entry point disposes and replaces it.
    */
   public CallbackCompletableObserver disposable;
   public ContentProgress currentRequest;
   public ContentData currentContent;
   /**
    * PlaybackTask reads this after adjusting a running stream and refreshes its target's browse
    * controller.
    */
   public CallbackAdapter reporter;
   public final ContentSource contentSource;
   public final ResumeCallback playerHost;

   public PlaybackHelper(ContentSource contentSource, ResumeCallback playerHost) {
      this.contentSource = contentSource;
      this.playerHost = playerHost;
   }

   /**
    * reloadChannel selects loading the channel through CredentialManager before starting;
    * disableRequest marks the request disabled; allowFallback is handed to
    * ChannelStartErrorHandler. A null content fails at once.
    */
   public static io.reactivex.rxjava3.core.Completable buildStartCompletable(PlaybackHelper helper, ContentData content, boolean reloadChannel,
         boolean allowFallback, boolean disableRequest) {
      io.reactivex.rxjava3.core.Completable result;
      if (content != null) {
         ContentProgress request = new ContentProgress(content);
         // -1 means no explicit resume position; PlaybackTask checks for this value and seeks to
         // the programme's elapsed time instead of calling play.
         request.resumePosition = -1L;
         if (disableRequest) {
            request.enabled = false;
         }
         io.reactivex.rxjava3.core.Completable start;
         if (reloadChannel) {
            Channel channel = com.symerex.client.connect.core.epg.ContentChannels.getChannel(content);
            // The single channel is wrapped in a list, because loadChannels takes a list.
            SingleFlatMap channels = CredentialManager.loadChannels(new ArrayList<>(Arrays.asList(new Channel[]{channel})));
            CaseMapper mapper = new CaseMapper(1, helper, request);
            start = new SingleFlatMapCompletable<>(channels, mapper);
         } else {
            start = helper.prepareStart(request);
         }
         // onErrorResumeNext covers both the reload path and the direct path.
         result = start.onErrorResumeNext(new ChannelStartErrorHandler(helper, allowFallback, content));
      } else {
         result = io.reactivex.rxjava3.core.Completable.error(new RuntimeException("No initial channel found"));
      }
      return result;
   }

   /**
    * disableRequest is forwarded to InitialChannelMapper; useLastChannel picks the last watched
    * channel instead of the session or profile lookup.
    */
   public final void resolveInitialChannel(boolean disableRequest, boolean useLastChannel) {
      CallbackCompletableObserver current = this.disposable;
      Channel channel = null;
      if (current != null) {
         DisposableHelper.dispose(current);
         this.disposable = null;
      }
      io.reactivex.rxjava3.core.Single single;
      if (useLastChannel) {
         // A missing id, an unknown channel or an unplayable channel all yield Empty, which the
         // mapper turns into plain completion with no playback.
         String channelId = ClientUtils.getLastWatchedChannelId();
         if (!channelId.isEmpty()) {
            AppLogger.getLogger().log("j", "LastChannelID is not empty id {}", channelId);
            Channel candidate = ((AppComponent) AppManager.dependencyProvider.component).getEpgRepository()
                  .getChannelById(channelId);
            boolean playable = EpgUtils.isChannelPlayable(candidate);
            AppLogger.getLogger().log("j", "channel Playable = {}", playable);
            if (candidate != null && playable) {
               channel = candidate;
            }
         }
         if (channel != null) {
            ContentData content = ContentDataMapper.fromChannel(channel);
            single = io.reactivex.rxjava3.core.Single.just(new Result2.Success<>(content));
         } else {
            single = io.reactivex.rxjava3.core.Single.just(Result2.Empty.INSTANCE);
         }
      } else {
         PlaybackSessionModel state = PlaybackSession.getInstance().getPlayerState();
         // Only a current player state in the "channel" category uses the profile's previous
         // channel; otherwise the current channel comes from CredentialManager.
         if (state != null && "channel".equals(state.channelContent.getCategory())) {
            Profile activeProfile = AppManager.dependencies.getProfileManager().getActiveProfile();
            // The id stays empty when there is no active profile or no stored profile data, which
            // leads to Empty below.
            String channelId = "";
            if (activeProfile != null) {
               LocalProfileData profileData = new LocalProfileDataManager(AppPreferences.getInstance())
                     .findProfile(activeProfile.profile_id);
               if (profileData != null) {
                  channelId = profileData.previous_channel_id;
               }
            }
            if (!channelId.isEmpty()) {
               AppLogger.getLogger().log("j", "previousChannelID is not empty id {}", channelId);
               Channel candidate = ((AppComponent) AppManager.dependencyProvider.component).getEpgRepository()
                     .getChannelById(channelId);
               boolean playable = EpgUtils.isChannelPlayable(candidate);
               AppLogger.getLogger().log("j", "channel Playable = {}", playable);
               if (candidate != null && playable) {
                  channel = candidate;
               }
            }
            if (channel != null) {
               ContentData content = ContentDataMapper.fromChannel(channel);
               single = io.reactivex.rxjava3.core.Single.just(new Result2.Success<>(content));
            } else {
               single = io.reactivex.rxjava3.core.Single.just(Result2.Empty.INSTANCE);
            }
         } else {
            single = CredentialManager.loadCurrentChannel();
         }
      }
      // The lookup result is moved to the main thread before the start Completable is built.
      SingleObserveOn on = new SingleObserveOn<>(single, io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
      InitialChannelMapper mapper = new InitialChannelMapper(this, disableRequest);
      io.reactivex.rxjava3.core.Completable completable = new SingleFlatMapCompletable<>(on, mapper);
      LoggingConsumer onError = new LoggingConsumer(1);
      // Errors go to LoggingConsumer with selector 1; completion runs an empty action.
      this.disposable = completable.subscribeWith(new CallbackCompletableObserver(onError, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION));
   }

   /**
    * Always restarts from the current channel, with fallback and disableRequest both false, so a
    * code-14 error is not swallowed and goes through DispatchingErrorCallback before being logged.
    */
   public final void restartPlayback(boolean reloadChannel) {
      CallbackCompletableObserver current = this.disposable;
      if (current != null) {
         DisposableHelper.dispose(current);
         this.disposable = null;
      }
      SingleObserveOn on = new SingleObserveOn<>(CredentialManager.loadCurrentChannel(), io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
      io.reactivex.rxjava3.functions.Function mapper = new io.reactivex.rxjava3.functions.Function() {
         @Override
         public final Object apply(Object o) {
            Result2 result = (Result2) o;
            io.reactivex.rxjava3.core.Completable completable;
            if (result instanceof Result2.Empty) {
               completable = io.reactivex.rxjava3.core.Completable.complete();
            } else {
               ContentData content = (ContentData) ((Result2.Success) result).value;
               completable = PlaybackHelper.buildStartCompletable(PlaybackHelper.this, content, reloadChannel, false, false);
            }
            return completable;
         }
      };
      io.reactivex.rxjava3.core.Completable completable = new SingleFlatMapCompletable<>(on, mapper).doOnError(new DispatchingErrorCallback(this, 15));
      LoggingConsumer onError = new LoggingConsumer(1);
      // Completion runs CompletionAction with selector 29.
      this.disposable = completable.subscribeWith(new CallbackCompletableObserver(onError, new CompletionAction(29)));
   }

   public final void showError(String message, Throwable error) {
      AppLogger.getLogger().log("NET003DEBUG", "PlaybackHelper showError");
      // The message is prefixed with "PlaybackHelper error: "; dismissing the dialog runs a
      // DispatchRunnable with selector 18.
      ErrorDialog.Builder builder = new ErrorDialog.Builder(
            "PlaybackHelper error: " + message);
      builder.setOnDismiss(new DispatchRunnable(this, 18));
      // contentSource must be a BrowseController for this cast, as in prepareStart.
      builder.show(((BrowseController) this.contentSource).activity);
   }

   public final void startPlayback(ContentProgress request) {
      CallbackCompletableObserver current = this.disposable;
      if (current != null) {
         DisposableHelper.dispose(current);
         this.disposable = null;
      }
      // The previous chain has already been disposed at this point, so a call made in the
      // background cancels a pending start without starting a new one.
      if (AppManager.getAppLifecycle().getState() == AppLifecycle.State.BACKGROUND) {
         return;
      }
      io.reactivex.rxjava3.core.Completable completable = prepareStart(request);
      LoggingConsumer onError = new LoggingConsumer(1);
      // Completion is handled by DispatchingCallback with selector 23.
      this.disposable = completable.subscribeWith(new CallbackCompletableObserver(onError, new DispatchingCallback(this, 23)));
   }

   public final void playContent(ContentData content) {
      // Null content is ignored without touching the running chain.
      if (content == null) {
         return;
      }
      startPlayback(new ContentProgress(content));
   }

   public final io.reactivex.rxjava3.core.Completable prepareStart(ContentProgress request) {
      Uri uri;
      try {
         // If the uri cannot be resolved, an error Completable is returned and none of the start
         // steps run.
         uri = MediaPlaybackHelper.getPlaybackUri(request);
      } catch (IllegalArgumentException e) {
         AppLogger.getLogger().logError("S", "exception in getting uri to startPlayback: {}", e);
         return io.reactivex.rxjava3.core.Completable.error(e);
      }
      app.media.session3.PlaybackSession session = PlaybackSession.getInstance().getSession();
      // The same stream is already in progress: only adjust the running session
      if (session != null && session.isSameRequestInProgress(uri)) {
         // The task runs on the main thread and skips the deferred action and the parental checks.
         PlaybackTask task = new PlaybackTask(0, this, request);
         return io.reactivex.rxjava3.core.Completable.fromAction(task).subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
      }
      DeferredAction action = new DeferredAction(2, this, request);
      io.reactivex.rxjava3.core.Completable start = io.reactivex.rxjava3.core.Completable.fromAction(action);
      androidx.fragment.app.FragmentActivity activity = ((BrowseController) this.contentSource).activity;
      io.reactivex.rxjava3.core.Completable empty = io.reactivex.rxjava3.core.Completable.complete();
      // skipChecks replaces only the playback chain with an empty step; checkParentalControl
      // always runs. The result reaches CaseMapper with the uri on the main thread, and any error
      // fires ActionDispatcher with the request and activity.
      return start.andThen(!ParentalFlags.skipChecks ? new PlaybackChain().buildPlaybackChain(activity, request, true, false) : empty)
            .andThen(new PlaybackChain().checkParentalControl(activity, request, true))
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).flatMapCompletable(new CaseMapper(2, this, uri))
            .doOnError(new ActionDispatcher(this, request, activity, 0));
   }

   /** The request playing now (or starting), as the start error handler reads it. */
   public ContentProgress getPlaybackRequest() {
      return currentRequest;
   }
}
