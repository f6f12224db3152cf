/*
 * Static helpers for media playback, covering three areas. The error helpers map numeric codes to
 * localized titles and messages and build or show alerts; getPlaybackErrorMessage supplies the
 * text for most alerts in showMediaAlert. The config helpers read client-config entries: transport
 * map, quality labels, switch-group values, streaming format and DAI flags. The availability
 * checks decide on start-over and catch-up: isCatchupAvailable relies on isStartoverAvailable,
 * which compares getStartoverWindowEnd against getPlaybackPositionOrDefault. Most helpers read the
 * global AppManager.component without a null check, so it must be set before they run.
 */
package com.symerex.client.connect.core.media;

import app.tasks.TaskRunner;

import alert.ErrorAlert;

import app.disk.LocalizedStrings;

import app.player2.BasePlayer;

import app.player.PlayerControl;

import app.media.session3.PlaybackSession;

import app.playback.PlaybackSessionModel;

import app.di2.AppComponent;

import app.resources.LogHelper;

import app.errors2.RequestTag;

import app.error.ErrorDialog;

import alert.AlertBuilder;

import alert.SimpleAlert;

import app.media.PlaybackListener;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.error.ErrorEvent;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.media.authorization.PlaybackException;
import com.symerex.client.connect.core.media.config.MediaQualityLabelConfig;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.util.TimeUtils;
import com.symerex.client.util.StringUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaErrorUtils {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Turns a media error code into an alert builder. Code 15 keeps the caller's message but gets
     * its own title and a generated MED code. Code 409 has its own title and message pair, and
     * codes 412 and 2000 share another. Every other code overwrites the message with a generic
     * pair. Unless skipLogging is set, an ErrorEvent is logged first. The builder is returned
     * unshown.
     */
    public static ErrorAlert.ErrorAlertBuilder buildMediaError(long errorCode, String message, String code, boolean skipLogging) {
        String title;
        LocalizedStrings strings = AppManager.component.getLocalizedStrings();
        // The long is narrowed to int before matching, so out-of-range values wrap. For example,
        // 4294967311 (2^32 + 15) matches the code 15 branch.
        int i = (int) errorCode;
        if (i == 15) {
            title = strings.resolveString(2132018321);
            // Only code 15 replaces the caller's code; all other branches pass the given code
            // through to setCode.
            RequestTag tag = new RequestTag("MED");
            tag.sequence = 14;
            code = tag.toCode();
        } else if (i != 409) {
            if (i != 412) {
                if (i != 2000) {
                    title = strings.resolveString(2132018068);
                    message = strings.resolveString(2132018067);
                } else {
                    title = strings.resolveString(2132018066);
                    message = strings.resolveString(2132018065);
                }
            } else {
                title = strings.resolveString(2132018066);
                message = strings.resolveString(2132018065);
            }
        } else {
            title = strings.resolveString(2132018834);
            message = strings.resolveString(2132018833);
        }
        if (!skipLogging) {
            // There is no separator after "Title": title "A" and message "B" give "TitleA,
            // message: B".
            String details = "Title" + title + ", message: " + message;
            // The event records the full long value, not the narrowed int used for matching.
            AppLogger.getInstance().logEvent(new ErrorEvent(Long.toString(errorCode), details, "Media Error", AppLogger.getInstance().contentInfo));
        }
        ErrorAlert.ErrorAlertBuilder errorAlertBuilder = new ErrorAlert.ErrorAlertBuilder(ErrorType.MEDIA_ERROR);
        errorAlertBuilder.title = title;
        errorAlertBuilder.message = message;
        errorAlertBuilder.setCode(code);
        errorAlertBuilder.headerStyle = "NONE";
        return errorAlertBuilder;
    }

    /**
     * Collects the streaming formats used by the media classes in mediaclass_transport_map. Each
     * value becomes a config key through extractConfigKey and is then resolved by
     * getStreamingFormat. The set removes duplicates, so two classes resolving to "DASH" add it
     * once; a blank or missing value also yields "DASH".
     */
    public static HashSet<String> getTransportMediaClasses() {
        HashSet<String> hashSet = new HashSet<>();
        JSONObject transportMap = AppManager.component.getClientConfig().getJsonObject("mediaclass_transport_map");
        Iterator<String> keys = transportMap.keys();
        while (keys.hasNext()) {
            hashSet.add(getStreamingFormat(ClientUtils.extractConfigKey(transportMap.optString(keys.next()))));
        }
        return hashSet;
    }

    /**
     * Maps PlaybackException codes 2, 7, 8, 9, 15, 16 and 17 to localized strings, and code 19 to
     * the exception's own detail message. Any other code, a null context or another throwable type
     * falls through to getMessage(), or "" when that is null. throwable must be non-null, since
     * the fallback dereferences it.
     */
    public static String getPlaybackErrorMessage(Context context, Throwable throwable) {
        if (context != null && throwable instanceof PlaybackException) {
            PlaybackException playbackException = (PlaybackException) throwable;
            int errorCode = playbackException.getErrorCode();
            LocalizedStrings strings = AppManager.component.getLocalizedStrings();
            if (errorCode == 2) {
                return strings.resolveString(2132018725);
            }
            if (errorCode == 19) {
                return playbackException.getDetailMessage();
            }
            if (errorCode == 7) {
                return strings.resolveString(2132017308);
            }
            if (errorCode == 8) {
                return strings.resolveString(2132018999);
            }
            if (errorCode == 9) {
                return strings.resolveString(2132017932);
            }
            switch (errorCode) {
                case 15: {
                    int messageId;
                    // Out of home, the message depends on whether recordings may be played there
                    if (!MediaPlaybackHelper.isInHomeMode()) {
                        Boolean enabled = Boolean.TRUE;
                        LogHelper.checkString(2132018616);
                        if (enabled.equals(null)) {
                            LogHelper.checkString(2132018612);
                        }
                        // With the flag on, out-of-home playback gets the same message as in-home
                        // playback; only flag-off out of home selects the other string.
                        if (!AppManager.component.getClientConfig().getBoolean("enable_play_recordings_ooh")) {
                            messageId = 2132018320;
                        } else {
                            messageId = 2132018319;
                        }
                    } else {
                        messageId = 2132018319;
                    }
                    return strings.resolveString(messageId);
                }
                case 16:
                    return strings.resolveString(2132017999);
                case 17:
                    return strings.resolveString(2132017591);
                default:
                    break;
            }
        }
        return throwable.getMessage() != null ? throwable.getMessage() : "";
    }

    /**
     * Uses the player's position only for a live session whose player, session model and inner
     * player are all present. A position of zero or below counts as unknown. For example, a live
     * position of 0 becomes -1 and so takes the fallback below.
     */
    public static long getPlaybackPositionOrDefault(PlaybackSession playbackSession) {
        BasePlayer basePlayer;
        PlaybackSessionModel playbackSessionModel;
        engine.Player playerControl;
        long position = -1;
        if (!(playbackSession == null || (basePlayer = playbackSession.player) == null || (playbackSessionModel = playbackSession.currentSession) == null || playbackSessionModel.mediaType != MediaConstants.MEDIA_TYPE.LIVE || (playerControl = basePlayer.player) == null)) {
            long currentPosition = basePlayer.getPlaybackPosition();
            if (currentPosition <= 0) {
                currentPosition = -1;
            }
            position = currentPosition;
        }
        // Without a live position, fall back to 30 before the current time
        return position == -1 ? TimeUtils.getCurrentTime() - 30 : position;
    }

    /**
     * Parses the media_quality config string on every call as a map from aspect ratio to label
     * config, then returns the entry for aspectRatio. It returns null when the key is absent or
     * when parsing throws an IOException, which is logged.
     */
    public static MediaQualityLabelConfig getQualityLabelConfig(String aspectRatio) {
        try {
            String qualityConfig = AppManager.component.getClientConfig().getString("media_quality");
            Gson gson = new Gson();
            Map map = (Map) gson.getAdapter(new TypeToken<Map<String, MediaQualityLabelConfig>>() {
            }).fromJson(qualityConfig);
            return (MediaQualityLabelConfig) map.get(aspectRatio);
        } catch (IOException e) {
            AppLogger.getInstance().error("a", "Exception while reading quality config for aspect ratio " + aspectRatio + " " + e.getMessage());
            return null;
        }
    }

    /** The program's end in milliseconds (its end_time is in seconds). */
    public static long getEndTimeMillis(ProgramData programData) {
        // The long literal makes the product long even if end_time is an int. For example,
        // 1,700,000,000 s becomes 1,700,000,000,000 ms, which is beyond int range.
        return programData.end_time * 1000L;
    }

    /**
     * Computes start_time + duration × multiplier in double, then truncates toward zero. For
     * example, start 1000, duration 3601 and multiplier 1.5 give 1000 + 5401.5 = 6401.5, which
     * becomes 6401.
     */
    public static long getStartoverWindowEnd(ProgramData programData) {
        return (long) ((((double) programData.duration) * AppManager.component.getClientConfig().getDouble("startover_availability_multiplier_v2")) + ((double) programData.start_time));
    }

    public static String resolveSwitchGroupValue(String variant, String group, String key, String networkType, ClientConfig clientConfig) {
        LogHelper.checkString(2132018678);
        if (StringUtils.isNotEmpty("")) {
            LogHelper.checkString(2132018678);
            return "";
        }
        // Looks up "group_variant" in switchgroup_config_value_map, falling back to
        // "group_default". For example, group "abr" and variant "hd" try "abr_hd" and then
        // "abr_default"; the value found names the config key whose object is split by network
        // type.
        String groupKey = group + "_" + variant;
        JSONObject valueMap = clientConfig.getJsonObject("switchgroup_config_value_map");
        String optString = valueMap.optString(groupKey);
        if (StringUtils.isEmpty(optString)) {
            optString = valueMap.optString(group + "_default");
        }
        String extractConfigKey = ClientUtils.extractConfigKey(optString);
        String result = "";
        if (StringUtils.isEmpty(extractConfigKey)) {
            return result;
        }
        // The Gson round trip turns whatever getValue returns into JSON text for org.json. A value
        // that is not a JSON object makes the JSONObject constructor throw; that exception is
        // logged and the method returns "".
        JsonElement jsonTree = new Gson().toJsonTree(clientConfig.getValue(extractConfigKey));
        JSONObject networkConfig = null;
        try {
            JSONObject switchGroupConfig = new JSONObject(jsonTree.toString());
            // If networkType is present but not an object, optJSONObject gives null and the method
            // returns "" without trying "default".
            if (switchGroupConfig.has(networkType)) {
                networkConfig = switchGroupConfig.optJSONObject(networkType);
            } else {
                networkConfig = switchGroupConfig.optJSONObject("default");
            }
        } catch (JSONException e) {
            AppLogger.getInstance().error("a", "Error while resolving switch group for network type {}", networkType);
        }
        if (networkConfig == null) {
            return result;
        }
        // optString returns "" when neither the key nor "default" exists, so a missing entry
        // yields "" rather than null.
        if (networkConfig.has(key)) {
            result = networkConfig.optString(key);
        } else {
            result = networkConfig.optString("default");
        }
        return result;
    }

    /**
     * Reads the given config key and falls back to "DASH" when its value is null or prints as an
     * empty string.
     */
    public static String getStreamingFormat(String configKey) {
        LogHelper.checkString(2132018680);
        Object value = AppManager.component.getClientConfig().getValue(configKey);
        if (value == null || !StringUtils.isNotEmpty(value.toString())) {
            return "DASH";
        }
        return value.toString();
    }

    /** The transport of a media class's config key (getStreamingFormat), as MediaSession2 (its only user) names it. */
    public static String getTransportType(String configKey) {
        return getStreamingFormat(configKey);
    }

    /**
     * Tests bit 512 of the controller's playback-state action flags; a null controller gives
     * false.
     */
    public static boolean isPlaybackSeekable(MediaControllerCompat mediaControllerCompat) {
        return mediaControllerCompat != null && (mediaControllerCompat.getPlaybackState().getActions() & 512) == 512;
    }

    /**
     * Unlike the other helpers, this one tolerates a null AppManager.component and returns false.
     * It also returns false when the profile has no programmatic DAI zone id; otherwise the
     * support_hmm_dai_channels flag decides.
     */
    public static Boolean isHmmDaiSupported() {
        AppComponent appComponent = AppManager.component;
        if (appComponent == null) {
            return Boolean.FALSE;
        }
        if (StringUtils.isEmpty(appComponent.getProfileManager().getProgDAIZoneId())) {
            return Boolean.FALSE;
        }
        LogHelper.checkKey(2132018637);
        return AppManager.component.getClientConfig().getBoolean("support_hmm_dai_channels");
    }

    public static boolean isLiveChannelPlaying() {
        // Reads the app.media.PlaybackSession singleton, which is distinct from the session3
        // PlaybackSession passed to the position helpers. It is true only for a present state
        // whose media type is LIVE.
        PlaybackSessionModel playbackSessionModel = app.media.PlaybackSession.getInstance().getPlayerState();
        return playbackSessionModel != null && playbackSessionModel.mediaType == MediaConstants.MEDIA_TYPE.LIVE;
    }

    /**
     * contentData must be non-null. Returns false without a program or for a blacked-out channel.
     * Otherwise catch-up is available when the program's catch-up flag is set, or when start-over
     * is both enabled and still within its window. For example, catch-up off, start-over on,
     * window end 8200 and position 9000 give false.
     */
    public static boolean isCatchupAvailable(ContentData contentData, PlaybackSession playbackSession) {
        boolean startoverAvailable;
        ProgramData programData = contentData.program;
        if (programData == null) {
            return false;
        }
        boolean catchupEnabled = programData.is_catchup_enabled;
        // Short-circuiting skips the window check entirely when start-over is disabled on the
        // program.
        if (!programData.is_startover_enabled || !isStartoverAvailable(programData, playbackSession)) {
            startoverAvailable = false;
        } else {
            startoverAvailable = true;
        }
        String channelId = contentData.getChannelId();
        // Runs the blackout check before either flag, so a blacked-out channel is refused even
        // with catch-up enabled. The component comes from componentHolder here rather than
        // AppManager.component.
        if (ClientUtils.isChannelBlackedOut(((AppComponent) AppManager.componentHolder.instance).getEpgRepository().getChannel(channelId)) || (!catchupEnabled && !startoverAvailable)) {
            return false;
        }
        return true;
    }

    public static boolean isStartoverAvailable(ProgramData programData, PlaybackSession playbackSession) {
        // The comparison is strict: a window end equal to the position gives false. A null program
        // returns false without reading the position.
        return programData != null && getStartoverWindowEnd(programData) > getPlaybackPositionOrDefault(playbackSession);
    }

    public static boolean isDaiSupported() {
        // Needs AppManager.component and a non-null zone id; an empty zone id gives false before
        // the support_dai_channels flag is read.
        if (AppManager.component.getProfileManager().getZoneId().isEmpty()) {
            return false;
        }
        LogHelper.MessageLoader.loadMessage();
        return AppManager.component.getClientConfig().getBoolean("support_dai_channels");
    }

    /**
     * Always logs the message first. A SimpleException gets a generic alert built from the
     * throwable, and a PlaybackException is dispatched by its code. Other throwables, and
     * PlaybackException codes outside 1, 2, 8, 9, 15, 16 and 17 (such as 7 or 19), are only
     * logged.
     */
    public static void showMediaAlert(Activity activity, Throwable throwable) {
        AppLogger.getInstance().error("a", throwable.getMessage());
        if (throwable instanceof SimpleException) {
            AppLogger.getInstance().debug("NET003DEBUG", "showMediaAlert error: {}, network connected: {}", throwable, NetworkUtil.isConnected(activity));
            new ErrorAlert.ErrorAlertBuilder(throwable).showAlert();
        } else if (throwable instanceof PlaybackException) {
            PlaybackException playbackException = (PlaybackException) throwable;
            int errorCode = playbackException.getErrorCode();
            ErrorType errorType = ErrorType.MEDIA_ERROR;
            if (errorCode == 1) {
                // No alert is shown when anonymous mode is allowed and the user is anonymous. The
                // message for code 1 comes from getPlaybackErrorMessage's fallback, which is the
                // exception's own message.
                if (!FeatureFlags.isAllowAnonymousModeEnabled() || !AppManager.component.getAuthController().isAnonymous()) {
                    ErrorAlert.ErrorAlertBuilder errorAlertBuilder = new ErrorAlert.ErrorAlertBuilder(errorType);
                    errorAlertBuilder.title = "MEDIA_ERROR";
                    errorAlertBuilder.message = getPlaybackErrorMessage(activity, throwable);
                    RequestTag tag = new RequestTag("AUTH");
                    tag.sequence = 13;
                    errorAlertBuilder.errorCode = tag.toCode();
                    String message = playbackException.getMessage();
                    errorAlertBuilder.headerStyle = "error_media";
                    errorAlertBuilder.categoryOverride = "MEDIA_ERROR";
                    errorAlertBuilder.analyticsMessage = message;
                    errorAlertBuilder.showAlert();
                }
            } else if (errorCode == 2) {
                // Code 2 shows a fatal dialog whose action finishes the activity. Its code is a
                // MED tag with sequence 13, and the throwable is recorded on the tag.
                ErrorDialog.Builder errorDialogBuilder = new ErrorDialog.Builder("Not purchased");
                errorDialogBuilder.titleResId = 2132018726;
                String playbackErrorMessage = getPlaybackErrorMessage(activity, throwable);
                errorDialogBuilder.iconResId = -1;
                errorDialogBuilder.message = playbackErrorMessage;
                RequestTag tag = new RequestTag("MED");
                tag.sequence = 13;
                tag.recordError(throwable);
                errorDialogBuilder.errorCode = tag.toCode();
                errorDialogBuilder.setFatal();
                errorDialogBuilder.setAction((Runnable) activity::finish);
                errorDialogBuilder.showAlert();
            } else if (errorCode == 8) {
                // Code 8 does not build an alert here. A TaskRunner of kind 1, holding the
                // activity and throwable, is posted to the main looper and runs later on the main
                // thread.
                new Handler(Looper.getMainLooper()).post(new TaskRunner(1, activity, throwable));
            } else if (errorCode == 9) {
                // Code 9 is reported as a network error, not a media error. It uses a MED tag with
                // sequence 820 and its own positive button.
                ErrorAlert.ErrorAlertBuilder errorAlertBuilder = new ErrorAlert.ErrorAlertBuilder(ErrorType.NETWORK_ERROR);
                errorAlertBuilder.titleResId = 2132017933;
                errorAlertBuilder.message = getPlaybackErrorMessage(activity, throwable);
                RequestTag tag = new RequestTag("MED");
                tag.sequence = 820;
                tag.recordError(playbackException);
                errorAlertBuilder.errorCode = tag.toCode();
                errorAlertBuilder.positiveButtonResId = 2132017440;
                errorAlertBuilder.headerStyle = "NONE";
                errorAlertBuilder.showAlert();
            } else if (errorCode == 15) {
                ProfileManager profileManager = AppManager.component.getProfileManager();
                // Users restricted out of home get the profile manager's alert instead, and
                // nothing else is shown.
                if (profileManager.isUserRestrictedInOOH()) {
                    profileManager.showNoOutOfHomeRightAlert();
                    return;
                }
                ErrorAlert.ErrorAlertBuilder errorAlertBuilder = new ErrorAlert.ErrorAlertBuilder(errorType);
                errorAlertBuilder.titleResId = 2132018321;
                errorAlertBuilder.throwable = throwable;
                errorAlertBuilder.message = getPlaybackErrorMessage(activity, throwable);
                RequestTag tag = new RequestTag("MED");
                tag.sequence = 14;
                tag.recordError(throwable);
                errorAlertBuilder.errorCode = tag.toCode();
                errorAlertBuilder.headerStyle = "NONE";
                // This branch shows through show(activity), while the other branches call
                // showAlert(). Its MED sequence 14 matches the code that buildMediaError assigns
                // to code 15.
                errorAlertBuilder.show(activity);
            } else if (errorCode == 16) {
                ErrorAlert.ErrorAlertBuilder errorAlertBuilder = new ErrorAlert.ErrorAlertBuilder(errorType);
                errorAlertBuilder.titleResId = 2132018503;
                errorAlertBuilder.message = getPlaybackErrorMessage(activity, throwable);
                RequestTag tag = new RequestTag("MED");
                tag.sequence = 16;
                errorAlertBuilder.errorCode = tag.toCode();
                errorAlertBuilder.headerStyle = "NONE";
                errorAlertBuilder.showAlert();
            } else if (errorCode == 17) {
                // Code 17 shows a plain alert with a message and one button, and no error code or
                // title.
                AlertBuilder alertBuilder = new SimpleAlert.SimpleAlertBuilder();
                alertBuilder.message = getPlaybackErrorMessage(activity, throwable);
                alertBuilder.positiveButtonResId = 2132018304;
                alertBuilder.showAlert();
            }
        }
    }

    /**
     * Whether live TV of an item's channel stays open to a user out of home: the channel allows
     * out-of-home playback (the rule MediaPlaybackHelper plays a channel out of home by). The
     * playback controls (app.playback2.PlaybackControlsPresenter, its only user) keep their live
     * button out of home when it holds. False without content or a known channel.
     */
    public static boolean isLiveTVNotEnabledByUser(ContentData channelContent) {
        com.symerex.client.connect.core.epg.Channel channel =
                channelContent == null ? null : com.symerex.client.connect.core.epg.ChannelLookup.channelOf(channelContent);
        return channel != null && channel.getOutOfHomePlaybackEnabled();
    }
}
