package app.stats;

import app.playback5.ParentalPinCallback;
import app.playback5.PinDialogProvider;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.parental.ParentalControls;
import com.symerex.client.connect.core.util.metadata.TemplateFormatter;
import com.symerex.client.connect.tv.settings.parental.PinChallengeFragment;
import com.symerex.client.connect.tv.settings.parental.TVParentalControlOverlay;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The TV's PIN prompt of the playback chain's parental stage (kind 4, made by PinDialogProvider with the reason, the
 * only kind the tree makes): on the main thread it shows the PIN challenge over the browse screens for the content that
 * ParentalControl found blocked, as BackgroundPlaybackFragment shows it for a blocked program; ParentalPinCallback
 * settles the single with the prompt's answer, and the prompt then closes.
 */
public final class StatsSubscriber implements SingleOnSubscribe<Boolean> {
    public final int kind;
    public final Object target;
    public final Object reason;

    public StatsSubscriber(int kind, Object target, Object reason) {
        this.kind = kind;
        this.target = target;
        this.reason = reason;
    }

    @Override
    public void subscribe(SingleEmitter<Boolean> emitter) {
        PinDialogProvider provider = (PinDialogProvider) target;
        ContentData content = ParentalControls.currentContent;
        // the rating of what ParentalControl found blocked: a channel's is the program airing on it
        Single<String> rating = content == null ? Single.just("") : ParentalControls.loadContentSingle(content)
                .map(loaded -> TemplateFormatter.format(loaded, "{parental_guidance_rating}"));
        Disposable shown = rating.observeOn(AndroidSchedulers.mainThread()).subscribe(r -> TVParentalControlOverlay.show(
                content == null ? null : r, provider.host, new ParentalPinCallback(provider, emitter), true), emitter::tryOnError);
        // once the prompt is answered (or the chain lets go of it), the blocked item is no longer the one shown (ParentalControl
        // set it) and the prompt closes if it is still the top screen
        emitter.setCancellable(() -> {
            shown.dispose();
            ParentalControls.initialized = false;
            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                if (provider.host.getCurrentFragment() instanceof PinChallengeFragment) provider.host.hideOverlay();
            });
        });
    }
}
