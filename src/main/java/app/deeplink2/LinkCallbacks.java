package app.deeplink2;

import com.symerex.client.connect.core.log.AppLogger;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * The deep-link builder's stream callbacks, chosen by kind. Kind 22: the programs of a channel
 * whose link was asked for could not be loaded; the failure is logged and no link opens.
 */
public final class LinkCallbacks implements Consumer<Throwable> {

    public final int kind;

    public LinkCallbacks(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        switch (kind) {
            case 22:
                AppLogger.getInstance().error("DeepLinkBuilder", "Could not load the channel's programs to open its link", error);
                return;
            default:
                throw new IllegalStateException("No link callback of kind " + kind);
        }
    }
}
