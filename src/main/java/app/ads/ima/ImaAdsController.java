/*
 * Tracks which ads playback belongs to the period the player is on and keeps it attached to that
 * player. AdsPlayback objects are looked up by the object found at period.g.a, and one counts only
 * while it is also a value in adsByMediaSource. PlayerEventListener forwards some player callbacks
 * to updateCurrentAds, which detaches the old AdsPlayback and attaches the new one, and to
 * syncAdPosition, which asks the ads of the following period to preload. The period and window
 * fields are scratch objects reused by both methods. setPlayer checks the main looper before
 * storing the player.
 */
package app.ads.ima;

import A0.N_2;
import A0.q_2;

import android.content.Context;
import android.os.Looper;

import androidx.media3.common.Metadata;
import androidx.media3.exoplayer.D_2;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.source.ads.AdsMediaSource;

import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.List;

import x0.B_2;
import x0.o_2;
import x0.p_2;
import x0.r_2;
import x0.s_2;
import x0.u;
import x0.x_2;
import x0.y_2;

public final class ImaAdsController {

    /**
     * Four callbacks do work: N and z call updateCurrentAds and then syncAdPosition, and a0 and E
     * call only syncAdPosition. z does nothing when timeline.p() is true. The remaining overrides
     * are empty.
     */
    public final class PlayerEventListener implements s_2.c_2 {
        @Override
        public void K(ExoPlaybackException exoPlaybackException) {
        }

        @Override
        public void N(int reason, s_2.d_2 oldPosition, s_2.d_2 newPosition) {
            // updateCurrentAds runs first so that activeAdsPlayback is current when syncAdPosition
            // compares the next period's ads against it.
            updateCurrentAds();
            syncAdPosition(ImaAdsController.this);
        }

        @Override
        public void z(u timeline, int reason) {
            if (timeline.p()) {
                return;
            }
            updateCurrentAds();
            syncAdPosition(ImaAdsController.this);
        }

        @Override
        public void a0(int state) {
            syncAdPosition(ImaAdsController.this);
        }

        @Override
        public void E(boolean enabled) {
            syncAdPosition(ImaAdsController.this);
        }

        @Override
        public void F0(long first, long second, long third) {
        }

        @Override
        public void L0(boolean enabled) {
        }

        @Override
        public void P(r_2 value) {
        }

        @Override
        public void U(x_2 value) {
        }

        @Override
        public void b(int value) {
        }

        @Override
        public void c0(Metadata metadata) {
        }

        @Override
        public void d0() {
        }

        @Override
        public void e0(boolean enabled) {
        }

        @Override
        public void l0(int value, boolean enabled) {
        }

        @Override
        public void p(boolean enabled) {
        }

        @Override
        public void r(ExoPlaybackException exoPlaybackException) {
        }

        @Override
        public void u(int value, boolean enabled) {
        }

        @Override
        public void v(float f) {
        }

        @Override
        public void B0(int first, int second) {
        }

        @Override
        public void Z(y_2 value) {
        }

        @Override
        public void c(B_2 value) {
        }

        @Override
        public void j(s_2 player, s_2.b_2 events) {
        }

        @Override
        public void j0(List list) {
        }

        @Override
        public void m(s_2.a_2 value) {
        }

        @Override
        public void n(o_2 value, int reason) {
        }

        @Override
        public void x0(z0.b_2 value) {
        }

        @Override
        public void y(int state) {
        }

        @Override
        public void Q(androidx.media3.common.b_2 value) {
        }
    }

    public static final class AdsPlaceholder {
    }

    static {
        // Registers this module with the media library.
        p_2.a("media3.exoplayer.ima");
    }

    public final AdsRequestUtil.AdsRequestConfig adsRequestConfig;
    public D_2 currentPlayer;
    public D_2 player;
    public List<String> adTagUrls;
    public boolean started;
    /**
     * Keyed by the object read from period.g.a. An entry is used only while the same AdsPlayback
     * is also a value in adsByMediaSource.
     */
    public final HashMap<Object, AdsPlayback> adsByMediaKey;
    public final HashMap<AdsMediaSource, AdsPlayback> adsByMediaSource;
    public final Context applicationContext;
    public final PlayerEventListener playerListener;
    public final AdsPlaceholder placeholder;
    /**
     * period and window are shared scratch objects. Each timeline.f, d or i call overwrites them,
     * so their contents hold only right after the call that filled them.
     */
    public final u.b_2 period;
    public final u.c_2 window;
    /**
     * The AdsPlayback attached to currentPlayer, or null; updateCurrentAds sets it.
     */
    public AdsPlayback activeAdsPlayback;

    public ImaAdsController(Context context, AdsRequestUtil.AdsRequestConfig adsRequestConfig, AdsPlaceholder adsPlaceholder) {
        this.applicationContext = context.getApplicationContext();
        this.adsRequestConfig = adsRequestConfig;
        this.placeholder = adsPlaceholder;
        playerListener = new PlayerEventListener();
        adTagUrls = ImmutableList.of();
        adsByMediaKey = new HashMap();
        adsByMediaSource = new HashMap();
        period = new u.b_2();
        window = new u.c_2();
    }

    /**
     * A0.a_2.e gets two checks: whether the calling thread's looper is the main looper, and
     * whether newPlayer.s is the main looper. A null newPlayer passes the second check.
     */
    public final void setPlayer(D_2 newPlayer) {
        boolean z2 = true;
        A0.a_2.e(Looper.myLooper() == Looper.getMainLooper());
        if (newPlayer != null) {
            z2 = newPlayer.s == Looper.getMainLooper();
        }
        A0.a_2.e(z2);
        this.player = newPlayer;
        started = true;
    }

    public final void updateCurrentAds() {
        AdsPlayback adsPlayback;
        u timeline;
        Object obj;
        AdsPlayback previous = activeAdsPlayback;
        D_2 current = currentPlayer;
        // Any failed step leaves no ads selected: no current player, timeline.p() true, a null key
        // at period.g.a, no entry in adsByMediaKey, or an entry that is no longer among the
        // adsByMediaSource values.
        if (current == null || (timeline = current.M()).p() || (obj = timeline.f(current.p(), period, false).g.a) == null || (adsPlayback = adsByMediaKey.get(obj)) == null || !adsByMediaSource.containsValue(adsPlayback)) {
            adsPlayback = null;
        }
        if (!N_2.a(previous, adsPlayback)) {
            if (previous != null) {
                // Detach the previous ads from the player, remembering where playback stood.
                D_2 previousPlayer = previous.player;
                previousPlayer.getClass();
                // Pausing and saving the position happen only when the ads state differs from
                // x0.b_2.f and imaPausedContent is set.
                if (!x0.b_2.f.equals(previous.adPlaybackState) && previous.imaPausedContent) {
                    AdsManager manager = previous.adsManager;
                    if (manager != null) {
                        manager.pause();
                    }
                    x0.b_2 state = previous.adPlaybackState;
                    // The saved value is 0 unless previous.playingAd is true.
                    long resumePositionUs = previous.playingAd ? N_2.P(previousPlayer.X()) : 0L;
                    // A new state is built only when the stored value c differs. It copies the id,
                    // ad groups and duration, so only c changes.
                    if (state.c != resumePositionUs) {
                        x0.b_2.a_2[] groups = state.e;
                        long durationUs = state.d;
                        Object id = state.a;
                        state = new x0.b_2(id, groups, resumePositionUs, durationUs);
                    }
                    previous.adPlaybackState = state;
                }
                // These snapshots are taken while previous.player is still set, since it is
                // cleared after posting.
                previous.lastVolumePercent = previous.getPlayerVolumePercent();
                previous.lastAdProgress = previous.getAdVideoProgressUpdate();
                previous.lastContentProgress = previous.getContentVideoProgressUpdate();
                // The task receives previousPlayer directly because previous.player is set to null
                // right after posting.
                previous.handler.post(new q_2(5, previous, previousPlayer));
                previous.player = null;
            }
            // activeAdsPlayback also changes to null, so no ads stay attached when the current
            // period has none.
            activeAdsPlayback = adsPlayback;
            if (adsPlayback != null) {
                // Attach the new ads to the current player.
                D_2 nextPlayer = currentPlayer;
                nextPlayer.getClass();
                adsPlayback.player = nextPlayer;
                nextPlayer.l.a(adsPlayback);
                boolean playWhenReady = nextPlayer.m();
                adsPlayback.onTimelineChanged(nextPlayer.M(), 1);
                AdsManager manager = adsPlayback.adsManager;
                if (!x0.b_2.f.equals(adsPlayback.adPlaybackState) && manager != null && adsPlayback.imaPausedContent) {
                    // When adPlaybackState.c returns an adGroupIndex other than -1 and
                    // loadingAdInfo names a different group, the manager discards the current ad
                    // break. The manager is then resumed only if playWhenReady was true when
                    // attaching.
                    long positionMs = AdsPlayback.getContentPeriodPositionMs(nextPlayer, adsPlayback.timeline, adsPlayback.period);
                    int adGroupIndex = adsPlayback.adPlaybackState.c(N_2.P(positionMs), N_2.P(adsPlayback.contentDurationMs));
                    if (adGroupIndex != -1) {
                        AdsPlayback.AdInfo adInfo = adsPlayback.loadingAdInfo;
                        if (adInfo != null && adInfo.adGroupIndex != adGroupIndex) {
                            adsPlayback.configuration.getClass();
                            manager.discardAdBreak();
                        }
                    }
                    if (playWhenReady) {
                        manager.resume();
                    }
                }
            }
        }
    }

    /**
     * Finds nextPeriodIndex from the current window, the player's repeat mode and G. When that
     * period's key maps to ads other than the active ones, it calls maybePreloadAds on them. It
     * returns early when there is no player, nextPeriodIndex is -1, or the key is null.
     */
    public static void syncAdPosition(ImaAdsController controller) {
        D_2 current = controller.currentPlayer;
        if (current == null) {
            return;
        }
        u timeline = current.M();
        if (!timeline.p()) {
            int windowIndex = current.p();
            current.B0();
            int repeatMode = current.F;
            current.B0();
            int nextPeriodIndex = timeline.d(windowIndex, controller.period, controller.window, repeatMode, current.G);
            if (nextPeriodIndex == -1) {
                return;
            }
            timeline.f(nextPeriodIndex, controller.period, false);
            Object obj = controller.period.g.a;
            if (obj == null) {
                return;
            }
            AdsPlayback adsPlayback = controller.adsByMediaKey.get(obj);
            if (adsPlayback != null && adsPlayback != controller.activeAdsPlayback) {
                u.b_2 period = controller.period;
                // -9223372036854775807L stands for an unset time.
                adsPlayback.maybePreloadAds(N_2.c0((Long)timeline.i(controller.window, period, period.c, -9223372036854775807L).second), N_2.c0(controller.period.d));
            }
        }
    }

}
