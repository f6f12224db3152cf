package media;

import com.symerex.client.connect.core.util.AppPreferences;

import io.reactivex.rxjava3.functions.Action;

/**
 * An R8-merged Action: the kind picks what runs. Kind 4 ends the phone EULA acceptance of a signed-in
 * profile (EulaAcceptListener): once the profile update on the server has finished, whether it succeeded
 * or failed, the acceptance is also stored locally, as it is when no profile is active.
 */
public final class ErrorHandlerFunction implements Action {
    public final int kind;

    public ErrorHandlerFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4:
                AppPreferences.getInstance().setEulaAccepted();
                break;
            default:
                throw new IllegalStateException("ErrorHandlerFunction kind " + kind);
        }
    }
}
