/*
 * One callback type stands in for many roles, and the int type set at construction picks the
 * branch in accept and test. accept logs errors under several tags, and test filters episodes,
 * channels or playback sessions. subscribe waits for pending recents updates, apply pairs artwork
 * with a copied bitmap, and onButtonClick clears the favorites-only filter. Static helpers build
 * strings. The remaining interface methods ignore type.
 */
package app.dispatch4;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.view.View;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.extractor.Extractor;

import animation.ViewAnimations;
import artwork.ArtworkItem;
import app.content.ContentAvailability;
import app.config.ConfigLogTag;
import alert.AlertDialogBase;
import app.playback.PlaybackSessionModel;
import app.series.RecordingAwareEpisodeSource;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.symerex.client.connect.core.RecentsHelper;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.core.epg.ContentChannels;
import com.symerex.client.connect.core.epg.EpgStateHolder;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.media.MediaPlaybackHelper;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.Result;
import com.symerex.client.rest.data.Recording;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Predicate;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

public final class Handlers implements Consumer, ListenerSet.Event, ViewAnimations.UpdateListener,
        AlertDialogBase.ButtonListener, BiFunction, Predicate, CompletableOnSubscribe {
    public final int type;

    public Handlers(int type) {
        this.type = type;
    }

    /**
     * String.valueOf turns null into "null", so lengthPlus(2, null) returns 6 and does not throw.
     */
    public static int lengthPlus(int extra, String s) {
        return String.valueOf(s).length() + extra;
    }

    /**
     * For example, interleave(3, 7, "ch", "-") gives "ch3-7".
     */
    public static String interleave(int first, int second, String prefix, String middle) {
        return new StringBuilder(prefix).append(first).append(middle).append(second).toString();
    }

    public static String concat(String s, String s1, String s2, String s3) {
        return new StringBuilder(s).append(s1).append(s2).append(s3).toString();
    }

    /**
     * This appends to the caller's builder, so the caller's builder is changed as well as
     * returned.
     */
    public static String appendAndBuild(StringBuilder builder, long value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static StringBuilder builderOf(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    /**
     * The class is looked up by name, so this throws ClassNotFoundException when it is not on the
     * classpath. asSubclass throws ClassCastException if it is not an Extractor. The empty
     * parameter array selects the no-argument constructor.
     */
    public Constructor getMidiExtractorConstructor() throws ClassNotFoundException, NoSuchMethodException {
        return Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(Extractor.class)
                .getConstructor(new Class[0]);
    }

    @Override
    public void accept(Object obj) {
        // 0, 11, 14 and 17 log a Throwable. Every other type logs a
        // warning, so the argument must be a Throwable for those.
        switch (type) {
            case 0: {
                Throwable throwable = (Throwable) obj;
                AppLogger.get().error("v", "Failed to load batch with error: " + throwable);
                return;
            }
            case 11: {
                Throwable throwable = (Throwable) obj;
                AppLogger logger = AppLogger.get();
                Object[] args = {throwable.getMessage()};
                // Only the message is logged, at info level, passed as the placeholder argument.
                logger.info(ConfigLogTag.TAG, "Error while loading Remote Client Config {}", args);
                return;
            }
            case 14: {
                Throwable throwable = (Throwable) obj;
                AppLogger.get().error("PlaybackResolutionPresenter", "Failed to delete recording: " + throwable);
                return;
            }
            case 17: {
                Throwable throwable = (Throwable) obj;
                AppLogger.get().error("MediaSession", "Failed to update catchup");
                return;
            }
            default: {
                Throwable throwable = (Throwable) obj;
                AppLogger.get().warn("BackgroundPlaybackFragment",
                        "Next Episode Post Roll, Got error! " + throwable.getMessage());
                return;
            }
        }
    }

    @Override
    public void updateTranslation(ValueAnimator valueanimator, View view) {
        // The animator must produce Float values; any other value type fails the cast with
        // ClassCastException.
        view.setTranslationY((Float) valueanimator.getAnimatedValue());
    }

    @Override
    public void subscribe(CompletableEmitter emitter) {
        // When recents updates are pending, a fresh latch is stored in the shared static field for
        // other code to count down. The subscribing thread then blocks for up to 5 seconds.
        if (RecentsHelper.pendingUpdates > 0) {
            RecentsHelper.latch = new CountDownLatch(1);
            AppLogger.get().debug("v", "waitForRecentsEventToFinish, Pending RecentsEvents");
            try {
                if (!RecentsHelper.latch.await(5L, TimeUnit.SECONDS)) {
                    AppLogger.get().error("v", "Timed out waiting for recents event to finish");
                }
            } catch (InterruptedException interruptedexception) {
                AppLogger.get().error("v", "waitForRecentsEventToFinish, Interrupted thread {}",
                        interruptedexception.getMessage());
            }
        }
        AppLogger.get().debug("v", "waitForRecentsEventToFinish, Done.");
        // The emitter completes in every case: no pending updates, latch released, timeout or
        // interrupt. Callers never get an error from this.
        emitter.onComplete();
    }

    @Override
    public void onButtonClick(int which) {
        // -1 is the dialog's positive button, and only it turns the favorites-only filter off. Any
        // other button does nothing.
        if (which == -1) {
            EpgStateHolder.getInstance().setFavoriteOnly(false);
        }
    }

    @Override
    public Object apply(Object obj, Object obj1) {
        ArtworkItem item = (ArtworkItem) obj;
        Result result = (Result) obj1;
        Bitmap bitmap;
        if (result instanceof Result.Success) {
            Bitmap source = (Bitmap) ((Result.Success) result).value;
            // A Success value is copied into a new immutable bitmap with the same config, so the
            // pair does not share the source. Any other Result gives a null bitmap in the pair.
            bitmap = source.copy(source.getConfig(), false);
        } else {
            bitmap = null;
        }
        return new Pair<>(item, bitmap);
    }

    @Override
    public void invoke(Object obj) {
        // The listener callbacks for these events do nothing
        AnalyticsListener listener = (AnalyticsListener) obj;
        // getClass only dereferences the listener, so a null listener throws NullPointerException.
        listener.getClass();
    }

    @Override
    public boolean test(Object obj) {
        switch (type) {
            case 19: {
                Recording recording = ((RecordingAwareEpisodeSource.IndexedContent) obj).content.recording;
                // Content without a recording always passes. Content with a recording passes only
                // when that recording is not marked delete_on_hold.
                return recording != null ? !recording.delete_on_hold : true;
            }
            case 20:
                return ContentAvailability.isAvailable(ContentChannels.fromChannel(ContentDataMapper.INSTANCE, (Channel) obj));
            default: {
                PlaybackSessionModel model = (PlaybackSessionModel) obj;
                // All three conditions must hold: there is content, the session is active, and the
                // content is playable.
                return model.getContent() != null && model.isActive() && MediaPlaybackHelper.isContentPlayable(model.getContent());
            }
        }
    }

    /**
     * These analytics-event constructors take no values from their event arguments. Three of them
     * fix type at 3, 5 or 1, and the rest take type from a parameter.
     */
    public Handlers(int index, long time, AnalyticsListener.EventTime eventTime) {
        type = 3;
    }

    public Handlers(AnalyticsListener.EventTime eventTime, int type) {
        this.type = type;
    }

    public Handlers(AnalyticsListener.EventTime eventTime, int index, long first, long second) {
        type = 5;
    }

    public Handlers(AnalyticsListener.EventTime eventTime, LoadEventInfo loadInfo, MediaLoadData loadData) {
        type = 1;
    }

    public Handlers(AnalyticsListener.EventTime eventTime, Serializable value, int type) {
        this.type = type;
    }
}
