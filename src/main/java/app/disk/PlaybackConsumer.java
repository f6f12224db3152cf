/*
 * Runs one of four RxJava subscriber actions, chosen by kind, with the four object slots cast to
 * whatever that action needs. Kind 0 installs a remote string dictionary into a LocalizedStrings
 * and rebuilds its resources for the provider's language. Kind 1 stores a fetched playback session
 * model, then builds or reuses a visual-seek thumbnail model, refreshes the playback position and
 * publishes media metadata. Kind 2 either starts resumed playback or runs a fallback action, and
 * any other kind handles a yes/no confirmation that may open a content details deep link. The slot
 * types must match the kind, or the casts in accept throw ClassCastException.
 */
package app.disk;

import app.browse.DeferredRunnable;
import app.cache.CallbackAdapter;
import app.deeplink2.DeepLinkBuilder;
import app.dialogs.AlertCallbacks;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import app.media.session3.PlaybackSession;
import app.media.session3.SessionStateManager;
import app.playback.PlaybackSessionModel;
import app.playback.ThumbnailUrls;
import app.playback5.DispatchRunnable;
import app.playback5.PlaybackHelper;
import app.player2.ContentProgress;
import app.player2.DialogDismissListener;
import app.player2.BackHandler;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.thumbnails.ThumbnailEntry;
import seekdata.DynamicMediaTime;

import alert.SimpleAlert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.google.gson.JsonObject;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.core.epg.ChannelLookup;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.media.UserExperienceModel;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.data.ResumableContent;
import com.symerex.client.connect.core.media.session.State;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.mobile.playback.PlaybackFlow;
import com.symerex.client.connect.tv.MediaResumer;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.util.StringUtils;
import com.symerex.visualseek.MobiVisualSeek;
import com.symerex.visualseek.MobiVisualSeekProvider;
import com.symerex.visualseek.ThumbnailVisualSeek;

import io.reactivex.rxjava3.core.Completable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;


public final class PlaybackConsumer implements Consumer {
   /**
    * Set at construction and never changed: 0, 1 and 2 select their own cases, and every other
    * value goes to the confirmation branch.
    */
   public final int kind;
   /**
    * What the slots hold depends on kind. For kind 0 they are LocalizedStrings, Context,
    * ValueProvider and a logged name. For kind 1 they are PlaybackSession, the previous model, the
    * request and an Action. For kind 2 they are MediaResumer, UserExperienceModel, ContentData and
    * a String. Otherwise they are Activity, ContentData, int[] flags and Intent.
    */
   public final Object first;
   public final Object second;
   public final Object third;
   public final Object fourth;

   public PlaybackConsumer(Object first, Object second, Object third, Object fourth, int kind) {
      this.kind = kind;
      this.first = first;
      this.second = second;
      this.third = third;
      this.fourth = fourth;
   }

   @Override
   public final void accept(Object value) throws Throwable {
      switch(this.kind) {
      case 0: {
         JsonObject dictionary = (JsonObject)value;
         LocalizedStrings strings = (LocalizedStrings)this.first;
         // A null dictionary changes nothing and emits nothing, so the strings keep their current
         // dictionary and caches.
         if (dictionary != null) {
            strings.remoteDictionary = dictionary;
            // Both caches are cleared because getResourceString and lookupString return cached
            // entries first, and entries from the old dictionary or old resources would otherwise
            // keep being served.
            strings.resourceCache.clear();
            strings.stringCache.clear();
            String language = ((ValueProvider)this.third).getLanguage();
            // The configuration is copied and only its locale is changed, so other settings of the
            // current resources carry over. Resource fallbacks in later lookups then resolve in
            // the provider's language.
            Locale locale = new Locale(language);
            Configuration configuration = strings.resources.getConfiguration();
            Configuration localized = new Configuration(configuration);
            localized.setLocale(locale);
            strings.resources = ((Context)this.second).createConfigurationContext(localized).getResources();
            Boolean loaded = Boolean.TRUE;
            // Emitted only after the dictionary, caches and resources are all replaced, so
            // subscribers that read strings on this signal see the new values.
            strings.loadedSubject.onNext(loaded);
            strings.logger.info("Successfully loaded remote dictionary: {}", (String)this.fourth);
         }
         return;
      }
      case 1: {
         Pair result = (Pair)value;
         PlaybackSession session = (PlaybackSession)this.first;
         PlaybackSessionModel model = (PlaybackSessionModel)result.getFirst();
         // When shouldStoreFetchedSession rejects the result for the previous model and request,
         // nothing below runs, including the onStored action.
         if (session.shouldStoreFetchedSession((PlaybackSessionModel)this.second, (PlaybackSession.PlaybackRequest)this.third)) {
            Bitmap artwork = (Bitmap)result.getSecond();
            session.currentSession = model;
            MediaConstants.MEDIA_TYPE liveType = MediaConstants.MEDIA_TYPE.LIVE;
            if (model != null && model.mediaType == liveType) {
               Channel channel = ChannelLookup.channelOf(model.getContent());
               if (channel != null) {
                  AppLogger logger = AppLogger.getInstance();
                  String refId = channel.refId;
                  Long channelNumber = channel.channelNumber;
                  logger.info("MediaSession", "Stored playback session model for ref id {} media id {} (Channel {} - {})", refId, channel.mediaId, channelNumber, channel.displayName);
               }
            }

            // Without a context, the visual seek, playback state and metadata steps are skipped,
            // but the model stays stored and onStored still runs.
            Context context = session.activityRef.get();
            if (context != null) {
               SessionStateManager stateManager = session.stateMachine;
               boolean blackoutEnabled = stateManager.isBlackoutEnabled();
               MediaConstants.MEDIA_TYPE recordingType = MediaConstants.MEDIA_TYPE.RECORDING;
               MediaSessionCompat mediaSession = session.mediaSession;
               // A visual-seek model is only considered when the state manager reports blackout
               // enabled.
               if (blackoutEnabled) {
                  MediaSessionCompat.Token token = mediaSession.getSessionToken();
                  // Starts empty, so any branch that builds no URLs leaves the first URL empty,
                  // and the check further down then skips creating a model.
                  Pair urls = new Pair<>(null, null);
                  CallbackAdapter clock = new CallbackAdapter(11);
                  // The ordinal picks the timing source: 0 is the channel path, 1 builds VOD URLs
                  // from the content duration, and 2 uses the recording. Any other ordinal leaves
                  // zero start and duration.
                  int ordinal = model.mediaType.ordinal();
                  int duration;
                  int startTime;
                  int tsDuration;
                  resolve: {
                     if (ordinal != 0) {
                        if (ordinal == 1) {
                           urls = ThumbnailUrls.buildThumbnailUrls(MediaConstants.MEDIA_TYPE.VOD, model.getContent(), null);
                           duration = (int) model.getContent().duration;
                           tsDuration = -1;
                           startTime = 0;
                        } else if (ordinal == 2) {
                           Recording recording = model.getContent().recording;
                           if (RecordingUtils.isWellFormedRecording(recording)) {
                              urls = ThumbnailUrls.buildThumbnailUrls(recordingType, null, model.getContent());
                              // An ongoing recording runs from its scheduled start to the later of
                              // its two end times. For example, start 1000, end_time 4600 and
                              // recording_end_time 5000 give a duration of 4000. A finished
                              // recording uses its actual recording start and end instead.
                              if (RecordingUtils.isRecordingOngoing(recording)) {
                                 startTime = (int)recording.start_time;
                                 duration = (int)(Math.max(recording.recording_end_time, recording.end_time) - recording.start_time);
                              } else {
                                 long recordingStartTime = recording.recording_start_time;
                                 startTime = (int)recordingStartTime;
                                 duration = (int)(recording.recording_end_time - recordingStartTime);
                              }
                              tsDuration = -1;
                           } else {
                              tsDuration = -1;
                              startTime = 0;
                              duration = 0;
                           }
                        } else {
                           tsDuration = -1;
                           startTime = 0;
                           duration = 0;
                        }
                     } else {
                        Channel channel = ChannelLookup.channelOf(model.getContent());
                        Recording recording = model.getRecording();
                        // The channel path needs a channel, program data, and either an ongoing
                        // recording on the channel or catch-up enabled. Only then is tsDuration
                        // taken from the channel, and otherwise it stays -1.
                        if (channel != null && model.getProgramData() != null && (channel.hasOngoingRecording || model.getProgramData().is_catchup_enabled)) {
                           tsDuration = (int)channel.tsDuration;
                           // A well-formed recording wins over the program timing, and the
                           // labelled break skips the live computation below.
                           if (recording != null) {
                              if (RecordingUtils.isWellFormedRecording(recording)) {
                                 AppLogger.getInstance().debug("b", "Start Recording-based Visual Seek");
                                 urls = ThumbnailUrls.buildThumbnailUrls(recordingType, model.getContent(), model.recordingContent);
                                 long recordingStartTime = recording.recording_start_time;
                                 startTime = (int)recordingStartTime;
                                 duration = (int)(recording.recording_end_time - recordingStartTime);
                                 break resolve;
                              }
                           }

                           // A channel not eligible for resume keeps empty URLs, so no visual-seek
                           // model is built for it.
                           if (!PlaybackSessionModel.isEligibleForResume(channel)) {
                              startTime = 0;
                              duration = 0;
                           } else {
                              AppLogger.getInstance().debug("b", "Start Live-based Visual Seek");
                              urls = ThumbnailUrls.buildThumbnailUrls(liveType, model.getContent(), null);
                              ProgramData programData = model.programContent.getProgramData();
                              startTime = (int)programData.start_time;
                              duration = (int)programData.duration;
                           }
                        } else {
                           tsDuration = -1;
                           startTime = 0;
                           duration = 0;
                        }
                     }
                  }

                  AppLogger.getInstance().debug("b", "Attempting to build VS model with url: " + (String)urls.getFirst() + ", Type:" + ThumbnailUrls.visualSeekMediaType + ", TSDuration:" + tsDuration);
                  MobiVisualSeekProvider provider = MobiVisualSeekProvider.getInstance();
                  AppManager.dependencies.getDeviceType().isFeatureEnabled("use_thumbnail_list");
                  MobiVisualSeekProvider.VS_MEDIA_TYPE seekMediaType = ThumbnailUrls.visualSeekMediaType;
                  // With an empty URL, the existing model for this session token is neither
                  // released nor replaced.
                  if (!StringUtils.isEmpty((CharSequence)urls.getFirst())) {
                     HashMap models = provider.models;
                     reuse: {
                        // The model is reused only when it has the same URL, ignoring case, and
                        // the same start. The stored start is in milliseconds and is compared in
                        // seconds: for example, 3600000 ms matches a startTime of 3600.
                        if (StringUtils.isNotEmpty(models) && models.get(token) != null) {
                           long startSeconds = ((MobiVisualSeek)models.get(token)).startTime / 1000L;
                           if (((MobiVisualSeek)models.get(token)).getUrl().equalsIgnoreCase((String)urls.getFirst()) && startTime == startSeconds) {
                              Log.d("MobiVisualSeekProvider", "Reusing Visual Seek Model. Should only be done for live-catchup switchovers and vice versa");
                              break reuse;
                           }
                        }

                        // Any old model for the token is released, and a new callback is
                        // registered before the replacement is built.
                        provider.release(token);
                        MobiVisualSeekProvider.ModelCallback callback = provider.new ModelCallback(token);
                        provider.callbacks.put(token, callback);
                        ThumbnailVisualSeek seek = new ThumbnailVisualSeek(context, clock, urls, callback, startTime, duration, seekMediaType, tsDuration);
                        int durationMs = seek.durationMs;
                        MobiVisualSeekProvider.VS_MEDIA_TYPE type = seek.mediaType;
                        long startMs = seek.startTime;
                        // Stored before loading starts, so a later fetch for the same token can
                        // find it and reuse it.
                        models.put(token, seek);
                        // Without a context, no tiles are prepared, and readiness is reported at
                        // once with an interval of 0.
                        if (seek.context == null) {
                           seek.callback.notifyReady(0);
                        } else {
                           // Started on the io scheduler without waiting, while the tile lists and
                           // caches below are created on the calling thread.
                           DeferredRunnable task = new DeferredRunnable(seek, 4);
                           Completable.fromAction(task).subscribeOn(Schedulers.io()).subscribe();
                           seek.pendingTiles = new ArrayList<>();
                           seek.loadedTiles = new ArrayList<>();
                           seek.failedTiles = new ArrayList<>();
                           seek.queuedTiles = new ArrayList<>();
                           seek.tileCache = new ConcurrentHashMap<>();
                           seek.bitmapCache = new ConcurrentHashMap<>();
                           // The media class comes from the seek type ordinal: 0 is live, 1 is
                           // vod, and 2 and 3 are live while now falls inside [start, start +
                           // duration], otherwise recordings or catchup. Any other ordinal gives
                           // an empty class. For example, startMs 10000, durationMs 5000 and now
                           // 12000 give live, while now 16000 does not.
                           int typeOrdinal = type.ordinal();
                           if (typeOrdinal != 0) {
                              if (typeOrdinal != 1) {
                                 if (typeOrdinal != 2) {
                                    if (typeOrdinal != 3) {
                                       seek.mediaClass = "";
                                    } else {
                                       long now = CallbackAdapter.cacheWindowMillis();
                                       if (startMs <= now && now <= durationMs + startMs) {
                                          seek.mediaClass = "live";
                                       } else {
                                          seek.mediaClass = "catchup";
                                       }
                                    }
                                 } else {
                                    long now = CallbackAdapter.cacheWindowMillis();
                                    if (startMs <= now && now <= durationMs + startMs) {
                                       seek.mediaClass = "live";
                                    } else {
                                       seek.mediaClass = "recordings";
                                    }
                                 }
                              } else {
                                 seek.mediaClass = "vod";
                              }
                           } else {
                              seek.mediaClass = "live";
                           }

                           Log.d("MobiVisualSeek", "Set MediaClass To - " + seek.mediaClass);
                           seek.duration = durationMs;
                           boolean isLiveClass = "live".equalsIgnoreCase(seek.mediaClass);
                           int interval = seek.thumbnailInterval;
                           List thumbnails = seek.thumbnails;
                           // For the live class, the start is the content start for recordings and
                           // the current time in seconds otherwise. It advances by interval, at
                           // most maxWindow / interval times, until it reaches the content start.
                           // For example, from 50 with start 90 and interval 10 it builds
                           // thumbnails from 90 to the end, and if the steps run out none are
                           // built.
                           if (isLiveClass) {
                              boolean isRecording = MobiVisualSeekProvider.VS_MEDIA_TYPE.RECORDING == type;
                              int steps = seek.maxWindow / interval;
                              int startSec = (int)(startMs / 1000L);
                              int endSec = durationMs / 1000 + startSec;
                              int fromSec;
                              if (isRecording) {
                                 fromSec = startSec;
                              } else {
                                 fromSec = (int)(CallbackAdapter.cacheWindowMillis() / 1000L);
                              }

                              Pair range = new Pair<>(fromSec, endSec);
                              int rangeStart = (Integer)range.getFirst();
                              int rangeEnd = (Integer)range.getSecond();
                              for (int step = 0; step < steps; step++) {
                                 if (rangeStart >= startSec) {
                                    thumbnails.addAll(seek.buildThumbnails(rangeStart, rangeEnd));
                                    break;
                                 }
                                 rangeStart += interval;
                              }
                           } else if ("recordings".equalsIgnoreCase(seek.mediaClass)) {
                              int startSec = (int)(startMs / 1000L);
                              int endSec = durationMs / 1000 + startSec;
                              Pair range = new Pair<>(startSec, endSec);
                              thumbnails.addAll(seek.buildThumbnails(((Integer)range.getFirst()).intValue(), ((Integer)range.getSecond()).intValue()));
                              seek.startLoading();
                           } else if ("vod".equalsIgnoreCase(seek.mediaClass)) {
                              // The VOD duration is stored in seconds, replacing the milliseconds
                              // set above. One entry is made per interval with odd-numbered file
                              // names: a duration of 25 s and an interval of 10 give offsets 0, 10
                              // and 20 named 1.jpeg, 3.jpeg and 5.jpeg.
                              int durationSec = durationMs / 1000;
                              seek.duration = durationSec;
                              ArrayList entries = new ArrayList<>();
                              int frame = 1;
                              for (int offset = 0; offset < durationSec; offset += interval) {
                                 String fileName = frame + ".jpeg";
                                 entries.add(new DynamicMediaTime(offset, fileName));
                                 frame += 2;
                              }
                              thumbnails.addAll(entries);
                              seek.startLoading();
                           }

                           long now = CallbackAdapter.cacheWindowMillis();
                           // VOD, catchup and recordings load from index 0 with 0. Live and empty
                           // classes start at elapsed seconds / interval, or at 0 for a live class
                           // of LIVE type.
                           if (!seek.mediaClass.equalsIgnoreCase("vod") && !seek.mediaClass.equalsIgnoreCase("catchup") && !seek.mediaClass.equals("recordings")) {
                              boolean liveClass = "live".equalsIgnoreCase(seek.mediaClass);
                              MobiVisualSeekProvider.VS_MEDIA_TYPE liveSeekType = MobiVisualSeekProvider.VS_MEDIA_TYPE.LIVE;
                              int startIndex;
                              if (liveClass && liveSeekType == type) {
                                 startIndex = 0;
                              } else {
                                 startIndex = Long.valueOf((now - startMs) / 1000L).intValue() / interval;
                              }
                              // The second argument is 1 for live with LIVE type, when elapsed
                              // time is at most 20 intervals, or when startIndex / interval is at
                              // most 1. Otherwise it is startIndex / 20. For example, 600 s
                              // elapsed with interval 10 gives index 60 and value 3.
                              seek.scheduleLoad(startIndex,
                                    "live".equalsIgnoreCase(seek.mediaClass) && liveSeekType == type
                                    || Long.valueOf((now - startMs) / 1000L).intValue() <= interval * 20
                                    || startIndex / interval <= 1 ? 1 : startIndex / 20);
                           } else {
                              seek.scheduleLoad(0, 0);
                           }

                           // Readiness is reported with the thumbnail interval only after loading
                           // has been scheduled.
                           MobiVisualSeekProvider.ModelCallback readyCallback = seek.callback;
                           if (readyCallback != null) {
                              readyCallback.notifyReady(interval);
                           }
                        }
                     }
                  }
               }

               // Runs whether or not a visual-seek model was built. While playing, the state is
               // republished with the same state, the manager's current position, speed 1.0 and
               // the present elapsedRealtime, so controllers count position from this moment.
               if (stateManager.state == State.PLAYING) {
                  PlaybackSession owner = stateManager.session;
                  PlaybackStateCompat current = owner.stateBuilder.build();
                  long position = stateManager.getPosition();
                  ArrayList customActions = new ArrayList<>();
                  List currentActions = current.getCustomActions();
                  if (currentActions != null) {
                     customActions.addAll(currentActions);
                  }
                  long elapsedRealtime = SystemClock.elapsedRealtime();
                  PlaybackStateCompat updated = new PlaybackStateCompat.Builder(current).setState(current.getState(), position, 1.0F,
                        elapsedRealtime).build();
                  owner.mediaSession.setPlaybackState(updated);
               }

               // Durations are in seconds in the data and are multiplied by 1000 for the metadata.
               // Live content without program data publishes an empty description, an empty media
               // id and zero duration. Any type other than live or recording is read as VOD data.
               if (session.config.publishMetadata) {
                  ContentData content = model.getContent();
                  String title = content.title;
                  MediaConstants.MEDIA_TYPE mediaType = model.mediaType;
                  String description;
                  long durationMs;
                  String mediaId;
                  if (mediaType == liveType) {
                     ProgramData data = model.getProgramData();
                     if (data != null) {
                        description = data.description;
                        durationMs = data.duration * 1000L;
                        Channel liveChannel = ChannelLookup.channelOf(content);
                        mediaId = liveChannel != null ? liveChannel.mediaId : "";
                     } else {
                        durationMs = 0L;
                        mediaId = "";
                        description = "";
                     }
                  } else if (mediaType == recordingType) {
                     Recording recording = content.recording;
                     description = recording.description;
                     RecordingUtils.DisplayRange range = RecordingUtils.getDisplayRange(recording);
                     durationMs = (range.end - range.start) * 1000L;
                     mediaId = recording.media_id;
                  } else {
                     VideoOnDemandData vod = content.getVodData();
                     description = vod.description;
                     durationMs = vod.duration * 1000L;
                     mediaId = vod.media_id;
                  }

                  MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
                  builder.putString("android.media.metadata.TITLE", title);
                  builder.putString("android.media.metadata.DISPLAY_DESCRIPTION", description);
                  builder.putLong("android.media.metadata.DURATION", durationMs);
                  builder.putString("android.media.metadata.MEDIA_ID", mediaId);
                  // The artwork is attached only when it exists and is not recycled, because a
                  // recycled bitmap can no longer be used.
                  if (artwork != null && !artwork.isRecycled()) {
                     builder.putBitmap("android.media.metadata.ART", artwork);
                  }
                  mediaSession.setMetadata(builder.build());
               }
            }

            // Runs whenever the model was stored, with or without a context, after the session
            // updates above.
            io.reactivex.rxjava3.functions.Action onStored = (io.reactivex.rxjava3.functions.Action)this.fourth;
            if (onStored != null) {
               onStored.run();
            }
         }
         return;
      }
      case 2: {
         ResumableContent resumable = (ResumableContent)value;
         MediaResumer resumer = (MediaResumer)this.first;
         boolean canResume = resumable.resumable;
         ResumableContent.Type type = resumable.type;
         ContentData data = (ContentData)this.third;
         // A resumable result starts playback at the experience position converted to seconds
         // (95500 ms gives 95). It plays directly in live mode, and it starts loading only for
         // catch-up content outside live mode.
         if (canResume) {
            boolean catchup = ResumableContent.Type.CATCHUP.equals(type);
            UserExperienceModel.Mode liveMode = UserExperienceModel.Mode.LIVE_MODE;
            UserExperienceModel experience = (UserExperienceModel)this.second;
            boolean live;
            if (liveMode == experience.mode) {
               live = true;
            } else {
               live = false;
            }

            long positionMs = experience.positionMs;
            ContentProgress progress = new ContentProgress(data);
            // Seconds, not milliseconds, because the experience position is divided by 1000.
            progress.resumePosition = positionMs / 1000L;
            progress.resumable = true;
            progress.startLoading = catchup && !live;
            progress.startPlaying = live;
            progress.ended = false;
            new PlaybackHelper(resumer.navigation, resumer.screen).startPlayback(progress);
         } else {
            // For content that cannot be resumed, this action is built in every case but only run
            // immediately for types other than STARTOVER.
            DispatchRunnable action = new DispatchRunnable(resumer, (String)this.fourth, data, 2);
            if (type == ResumableContent.Type.STARTOVER && !canResume) {
               // For STARTOVER, the action is kept as the dismiss action instead of running now.
               // When an alert is already showing, no second alert is built, but the stored action
               // is still replaced.
               BackHandler.dismissAction = action;
               if (!BackHandler.showing) {
                  SimpleAlert.SimpleAlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
                  builder.titleId = 2132018953;
                  builder.messageId = 2132018952;
                  builder.positiveButtonTextId = 2132018304;
                  // The alert cannot be cancelled, so it can only be left through its button or
                  // its dismiss path.
                  builder.makeNonCancelable();
                  builder.resultListener = new AlertCallbacks(20);
                  builder.dismissListener = new DialogDismissListener();
                  builder.showAlert();
               }
            } else {
               action.run();
            }
         }
         return;
      }
      default: {
         Boolean confirmed = (Boolean)value;
         // Any pending playback-flow subscription is disposed and cleared on both answers, before
         // the confirmation is checked.
         Disposable subscription = PlaybackFlow.subscription;
         if (subscription != null) {
            subscription.dispose();
            PlaybackFlow.subscription = null;
         }

         if (confirmed) {
            // Only a confirmed answer builds the content details link from the content and opens
            // it from the activity with the given flags and intent.
            String link = DeepLinkBuilder.buildContentDetailsLink((ContentData)this.second, null, true);
            int[] flags = (int[])this.third;
            Intent intent = (Intent)this.fourth;
            DeepLinkBuilder.openLink((Activity)this.first, link, flags, intent);
         }
         return;
      }
      }
   }
}
