package app.stats;

import app.playback5.ParentalPinCallback;
import app.playback5.PinDialogProvider;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.parental.ParentalControls;
import com.symerex.client.connect.core.util.metadata.TemplateFormatter;
import com.symerex.client.connect.tv.settings.parental.PinChallengeFragment;
import com.symerex.client.connect.tv.settings.parental.TVParentalControlOverlay;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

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
        String rating = content == null ? null : TemplateFormatter.format(content, "{parental_guidance_rating}");
        // once the prompt is answered (or the chain lets go of it), it closes if it is still the top screen
        emitter.setCancellable(() -> AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (provider.host.getCurrentFragment() instanceof PinChallengeFragment) provider.host.hideOverlay();
        }));
        AndroidSchedulers.mainThread().scheduleDirect(() -> TVParentalControlOverlay.show(rating, provider.host,
                new ParentalPinCallback(provider, emitter), true));
    }
}
