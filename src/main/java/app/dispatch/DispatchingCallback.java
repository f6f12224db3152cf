package app.dispatch;

import app.drm.LoginCheck;
import app.series.RecordingSeasonProvider;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentUtils;
import com.symerex.client.util.StringUtils;

import com.symerex.client.connect.core.login.LoginStatus;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * A callback whose work is chosen by kind (the shrunk build merged several callbacks into one
 * class); target is what the kind works on.
 * Kind 0 (VidSelectionActivity's operator list, its error): the screen shows its message.
 * Kind 2 (LoginCheck.checkAndResolve): tries to log the user in, asking for credentials when
 * needed, and emits whether the user is logged in afterwards, then completes.
 * Kind 10 (DeferredActionSupplier, a series' recordings): files each recorded episode under its
 * season in the RecordingSeasonProvider; episodes without a season number are left out.

 * Kind 20 (BaseContentFragment.fetchItems's error): the content screen ends its loading indicators.
 * Kind 12 (SeriesContent.loadEpisodeList): keeps the channels that can record the series as the
 * series' state.

 * Kind 23 (PlaybackHelper.startPlayback, as the start's completion Action): the browse screens that
 * asked for the playback (the helper's reporter, when set) are hidden over the player, as the guide's
 * click hides them (app.ui.util.ClickDispatcher 3).
 * Kind 3 (PlaybackSessionProvider's live fetch with the catch-up step, as flatMap's combiner): the
 * session model gets the program's catch-up recording when its details were found (the model is
 * kept as it is otherwise), and the fetch timing gets a split.
 * Its other importers' kinds are not written yet: they fail with IllegalStateException.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class DispatchingCallback implements ObservableOnSubscribe, Consumer, io.reactivex.rxjava3.functions.Action,
        io.reactivex.rxjava3.functions.BiFunction<Object, Object, Object>,
        com.symerex.client.connect.core.parental.CustomPinEditTextView.OnPinEnteredListener {

    public final Object target;
    public final int kind;

    public DispatchingCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        switch (kind) {
            case 2: {
                LoginCheck check = (LoginCheck) target;
                check.loginController.tryToLogin(status -> {
                    emitter.onNext(status == LoginStatus.LoggedIn);
                    emitter.onComplete();
                    return Unit.INSTANCE;
                });
                return;
            }
            default:
                throw new IllegalStateException("No subscription of kind " + kind);
        }
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            case 0:
                // VidSelectionActivity's operator list failed to load: the screen's message instead of the list.
                ((com.symerex.client.connect.mobile.vidselection.VidSelectionActivity) target).showMessage();
                return;
            case 10: {
                ContentData episode = (ContentData) value;
                RecordingSeasonProvider provider = (RecordingSeasonProvider) target;
                String seasonNumber = ContentUtils.getSeasonNumber(episode);
                if (StringUtils.isBlank(seasonNumber)) {
                    return;
                }
                List episodes = (List) provider.episodesBySeason.get(seasonNumber);
                if (episodes == null) {
                    episodes = new ArrayList();
                    provider.episodesBySeason.put(seasonNumber, episodes);
                }
                episodes.add(episode);
                return;
            }
            case 12: {
                // SeriesContent.loadEpisodeList: the channels the series can be recorded on.
                ((app.series.SeriesContent) target).seriesState = new app.state.SeriesState((List) value);
                return;
            }
            case 20: {
                // BaseContentFragment.fetchItems: a failed load is logged, the loading indicators end and the screen
                // shows what it has (the empty view when that is nothing).
                com.symerex.client.connect.mobile.BaseContentFragment screen = (com.symerex.client.connect.mobile.BaseContentFragment) target;
                com.symerex.client.connect.core.log.AppLogger.getInstance().error(screen.getClass().getSimpleName(), "Content load failed: " + value);
                if (screen.emptyView != null) {
                    screen.emptyView.setVisibility(screen.items.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
                }
                screen.finishRefresh();
                return;
            }
            default:
                throw new IllegalStateException("No callback of kind " + kind);
        }
    }

    @Override
    public void run() {
        switch (kind) {
            case 23: {
                app.playback5.PlaybackHelper helper = (app.playback5.PlaybackHelper) target;
                com.symerex.client.connect.core.profile.CallbackAdapter reporter = helper.reporter;
                if (reporter != null) {
                    ((com.symerex.client.connect.tv.BrowseController) reporter.target).hideMenu(true);
                }
                return;
            }
            default:
                throw new IllegalStateException("No action of kind " + kind);
        }
    }

    @Override
    public Object apply(Object first, Object second) {
        switch (kind) {
            case 3: {
                app.playback.PlaybackSessionModel model = (app.playback.PlaybackSessionModel) first;
                if (second instanceof com.symerex.client.connect.core.util.Result2.Success) {
                    Object recording = ((com.symerex.client.connect.core.util.Result2.Success) second).value;
                    model.catchupContent = com.symerex.client.connect.core.datasources.ContentDataMapper.fromRecording(
                            (com.symerex.client.rest.data.Recording) recording, null, true);
                }
                if (target != null) {
                    ((android.util.TimingLogger) target).addSplit("catchup details");
                }
                return model;
            }
            default:
                throw new IllegalStateException("No combiner of kind " + kind);
        }
    }

    /** A PIN typed on a TV PIN screen: kind 23 is the create-PIN screen's first entry. */
    @Override
    public void onPinEntered(String pin) {
        if (kind == 23) {
            ((com.symerex.client.connect.tv.settings.parental.CreatePinFragment) target).onPinCreated(pin);
            return;
        }
        throw new IllegalStateException("No PIN entry of kind " + kind);
    }
}
