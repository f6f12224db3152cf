/*
 * Bundles several unrelated callback roles into one class: an int id, fixed by whichever
 * constructor is used, picks the branch that accept and test run. apply, combine and
 * onAnimationUpdate behave the same for every id. accept mostly logs a failure under a tag tied to
 * the id, or signals that DRM keys have loaded. test filters content by recording state or by
 * whether it has ended. Static helpers alongside build strings, log warnings, pass formats to a
 * sink and read clock values.
 */
package app.cache;

import app.datatransport.TransportCallback;

import app.functions.BiFunction2;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Predicate;

import app.media.ListenerGroup;
import app.media.MediaCallback;
import app.media.MediaLog;
import app.media.TrackFormat;

import app.playback.PlaybackSessionModel;
import app.playback5.InlinePlayerHelper;

import app.render.ComponentHolder;
import app.render.FormatSink;

import app.source.LoadData;
import app.source.LoadEvent;

import com.symerex.client.connect.core.datasources.TimeDataSource;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import androidx.fragment.app.Fragment;

import io.reactivex.rxjava3.functions.Function;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.parental.ParentalControl;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.Result2;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.TimeUtils;

import filter.AnalyticsCallback;

import kotlin.Pair;

public final class CallbackAdapter implements ListenerGroup.Event, TimeDataSource, Consumer, MediaCallback, Function, TransportCallback, BiFunction2, Predicate {

    // Selects which of the callback behaviours this instance performs.
    public final int id;

    /**
     * Callers pick the behaviour by passing one of the ids handled in accept or test; any other
     * value reaches their default branches.
     */
    public CallbackAdapter(int id) {
        this.id = id;
    }

    /**
     * Forwards the format and the given int, with a fixed 0 as the sink's third argument.
     */
    public static void feedFormat(FormatSink sink, TrackFormat format, int i) {
        sink.onFormat(format, i, 0);
    }

    /**
     * Subtracts in seconds before scaling, so the result is a whole number of seconds in ms: now
     * 1000 s gives (1000 - 30) * 1000 = 970000.
     */
    public static long thirtySecondsAgoMillis() {
        return (TimeUtils.nowSeconds() - 30L) * 1000L;
    }

    /** Now in ms on the app's clock (kind 11 is that clock as a TimeDataSource). */
    public static long cacheWindowMillis() {
        return TimeDataSource.currentTimeMillis();
    }

    /**
     * Appends the fragment through StringBuilder.append(Object), so its toString() text is used
     * and a null fragment becomes "null".
     */
    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return new StringBuilder(prefix).append(fragment).append(suffix).toString();
    }

    /**
     * A null middle is appended as "null" rather than failing, but a null prefix throws from the
     * StringBuilder constructor.
     */
    public static String concat(String prefix, String middle, String suffix) {
        return new StringBuilder(prefix).append(middle).append(suffix).toString();
    }

    public static StringBuilder concatBuilder(String prefix, String middle, String suffix) {
        return new StringBuilder(prefix).append(middle).append(suffix);
    }

    /**
     * Logs the prefix followed by the number under tag; warnWithInt(3, "retries=", "T") logs
     * "retries=3".
     */
    public static void warnWithInt(int i, String prefix, String tag) {
        MediaLog.warn(tag, new StringBuilder(prefix).append(i).toString());
    }

    public static void warnConcat(String prefix, String suffix, String tag) {
        MediaLog.warn(tag, new StringBuilder(prefix).append(suffix).toString());
    }

    @Override
    public final void onError(Exception exc) {
    }

    @Override
    public final void accept(Object obj) {
        // Each case casts obj to the type its id expects; a mismatched argument throws
        // ClassCastException before anything is logged or dispatched.
        switch (this.id) {
            case 9:
                {
                    // Id 9 is the one the ParentalControl constructor sets, so these errors are
                    // logged with that class's simple name.
                    Throwable error = (Throwable) obj;
                    AppLogger.getInstance().warn("d", ParentalControl.class.getSimpleName() + " Error occurred. Message: " + error.getMessage());
                    return;
                }
            // Here obj is a media3 DRM event dispatcher that is told keys have loaded, not an
            // error.
            case 10:
                ((androidx.media3.exoplayer.drm.DrmSessionEventListener.EventDispatcher) obj).drmKeysLoaded();
                return;
            case 16:
                {
                    Throwable error = (Throwable) obj;
                    AppLogger.getInstance().error("MediaSession", "Error while fetch Program " + error);
                    return;
                }
            case 19:
                {
                    Throwable error = (Throwable) obj;
                    AppLogger.getInstance().warn("k", "Error while loading data - " + error.getMessage());
                    return;
                }
            case 21:
                {
                    Throwable error = (Throwable) obj;
                    AppLogger.getInstance().error("v", "Error while loading channels for series");
                    return;
                }
            case 27:
                {
                    Throwable error = (Throwable) obj;
                    AppLogger.getInstance().debug("o", "rotateTiles image load failed: {}", error);
                    return;
                }
            case 28:
                {
                    PlaybackStateCompat playbackStateCompat = (PlaybackStateCompat) obj;
                    boolean useHardwareDecoder = InlinePlayerHelper.useHardwareDecoder;
                    return;
                }
            // Every id not listed, including ids set only for test, falls through to this
            // initial-channel failure log, so obj must be a Throwable here.
            default:
                {
                    Throwable error = (Throwable) obj;
                    AppLogger.getInstance().warn("S", "Failed to play initial channel with error: " + error);
                    return;
                }
        }
    }

    @Override
    public final Object apply(Object obj) {
        // Returns the simple class name of the component the holder carries, not of the holder
        // itself.
        return ((ComponentHolder) obj).getComponent().getClass().getSimpleName();
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator, View view) {
        // Requires the animator to yield Float values, as ofFloat animators do; each frame sets
        // the view's alpha to the current value.
        view.setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
    }

    @Override
    public final Object combine(Object obj, Object obj2) {
        // Pairs the session with a copy of the bitmap on success, or with null for any other
        // result.
        PlaybackSessionModel playbackSessionModel = (PlaybackSessionModel) obj;
        Result2 result2 = (Result2) obj2;
        Bitmap bitmap;
        if (result2 instanceof Result2.Success) {
            Bitmap source = (Bitmap) ((Result2.Success) result2).value;
            // Copying with isMutable false yields a separate immutable bitmap in the same config,
            // so later changes to the source do not reach the pair.
            bitmap = source.copy(source.getConfig(), false);
        } else {
            bitmap = null;
        }
        return new Pair<>(playbackSessionModel, bitmap);
    }

    @Override
    public final void invoke(Object obj) {
        int i = this.id;
        AnalyticsCallback callback = (AnalyticsCallback) obj;
        switch (i) {
            case 1:
                callback.getClass();
                return;
            case 2:
                callback.getClass();
                return;
            case 3:
                callback.getClass();
                return;
            case 4:
                callback.getClass();
                return;
            case 5:
                callback.getClass();
                return;
            case 6:
                callback.getClass();
                return;
            default:
                callback.getClass();
                return;
        }
    }

    @Override
    public final boolean test(Object obj) {
        // Id 18 keeps programs that can be recorded and are not yet recorded; id 20 and every
        // other id keep content that has not ended.
        int i = this.id;
        ContentData contentData = (ContentData) obj;
        switch (i) {
            case 18:
                RecordingUtils recordingUtils = RecordingUtils.INSTANCE;
                ProgramData programData = contentData.program;
                recordingUtils.getClass();
                return RecordingUtils.isRecordable(programData) && !RecordingUtils.isRecorded(contentData.program);
            case 20:
                // Strict comparison: an end time equal to now, for example both 5000, returns
                // false.
                return contentData.getEndTime() > TimeUtils.nowSeconds();
            default:
                return contentData.getEndTime() > TimeUtils.nowSeconds();
        }
    }

    /**
     * Sets id to 1 whatever the arguments; the next two constructors fix 4 and 5 the same way.
     */
    public CallbackAdapter(AnalyticsCallback.EventInfo eventInfo, int i) {
        this.id = 1;
    }

    public CallbackAdapter(AnalyticsCallback.EventInfo eventInfo, int i, int i1) {
        this.id = 4;
    }

    public CallbackAdapter(AnalyticsCallback.EventInfo eventInfo, LoadEvent loadEvent, LoadData loadData) {
        this.id = 5;
    }

    /**
     * Here the id comes from the last int argument, so this and the next constructor can select
     * any branch.
     */
    public CallbackAdapter(AnalyticsCallback.EventInfo eventInfo, Object obj, int i) {
        this.id = i;
    }

    public CallbackAdapter(AnalyticsCallback.EventInfo eventInfo, boolean z, int i, int i1) {
        this.id = i1;
    }

    /**
     * Sets id 9, the accept branch that logs ParentalControl errors.
     */
    public CallbackAdapter(ParentalControl adapter) {
        this.id = 9;
    }
}
