/*
 * Combines the checks that must pass before playback into one Completable that runs them in a
 * fixed order. toCompletable wraps each PlaybackCheck and uses CaseMapper kind 0, which reads this
 * object's autoPlay. Parental control is added last, and only when verification is required. Every
 * ParentalControl built here receives the static playbackFactory.
 */
package app.content2;

import android.app.Activity;

import app.browse.CallbackDispatcher2;
import app.cache.CallbackAdapter;
import app.carousel.CarouselTaskHolder;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Observable;
import app.dispatch3.TaskDispatcher;
import app.drm.HomeCheck;
import app.drm.LoginCheck;
import app.drm.PlaybackCheck;
import app.drm.PlaybackGate;
import app.drm.VendingCheck;
import app.media.ResultMapper;
import app.player2.ContentProgress;
import app.stats.CheckEventHandler;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.parental.ParentalControl;

import io.reactivex.rxjava3.internal.operators.completable.CompletableConcatArray;
import io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty;

import app.drm.NetworkCheck;

public final class PlaybackChain {

    public static PlaybackFactory playbackFactory;
    /**
     * Read by CaseMapper kind 0 when a check reports that content is unavailable. Each call to
     * buildPlaybackChain or checkParentalControl overwrites it, so a later call changes the value
     * seen by chains built earlier.
     */
    public boolean autoPlay;

    public final CompletableConcatArray buildPlaybackChain(Activity activity, ContentProgress progress, boolean autoPlay,
            boolean requireVerification) {
        this.autoPlay = autoPlay;
        ContentData content = progress.content;
        Completable loginStage = toCompletable(new LoginCheck(AppManager.dependencies.getAuthenticationInfo()));
        Completable gateStage = toCompletable(new PlaybackGate(content, AppManager.dependencies.getDrmManager()));
        Completable homeStage = toCompletable(new HomeCheck(content));
        VendingCheck vendingCheck = new VendingCheck();
        vendingCheck.activity = activity;
        // CompletableConcatArray subscribes to each stage only after the previous one completes,
        // and the first error ends the chain, so login is checked before the DRM gate and parental
        // control runs last. With requireVerification false, the last stage is an empty
        // Completable.
        CompletableSource[] stages = new CompletableSource[] { loginStage, gateStage, homeStage,
                toCompletable(vendingCheck), toCompletable(new CarouselTaskHolder(content, activity)),
                toCompletable(new NetworkCheck(activity)), toCompletable(new TaskDispatcher(AppManager.dependencies.getProfileManager())),
                requireVerification ? Completable.fromObservable(checkParentalControl(activity, progress, autoPlay))
                        : CompletableEmpty.INSTANCE };
        return new CompletableConcatArray(stages);
    }

    public final Completable toCompletable(PlaybackCheck verification) {
        return verification.checkAvailable()
                .flatMapCompletable(new CaseMapper(0, this, verification))
                .doOnComplete(new CheckEventHandler(verification, 2))
                .doOnError(new CallbackDispatcher2(verification, 3));
    }

    public final Observable<Boolean> checkParentalControl(Activity activity, ContentProgress progress, boolean autoPlay) {
        this.autoPlay = autoPlay;
        // Content with enabled set to false skips parental control and emits TRUE at once.
        // buildPlaybackChain wraps the result in Completable.fromObservable, which ignores the
        // item and passes on only completion or error.
        if (!progress.enabled) {
            return Observable.just(Boolean.TRUE);
        }
        ParentalControl control = new ParentalControl(playbackFactory, activity, progress.content);
        return control.check()
                .flatMap(new ResultMapper(1, this, control))
                .doOnComplete(new SessionRunnable(control))
                .doOnError(new CallbackAdapter(control));
    }
}
