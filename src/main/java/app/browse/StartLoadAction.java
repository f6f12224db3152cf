package app.browse;

import io.reactivex.rxjava3.functions.Action;

/**
 * Runs on the main thread as a load starts; kind says which: 0 is the next page of a
 * PagedContentRow, whose screen then shows its loading state until the page is on screen.
 */
public final class StartLoadAction implements Action {
    public final Object target;
    public final int kind;

    public StartLoadAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((PagedContentRow) target).presenter.showLoading();
                break;
            default:
                throw new IllegalStateException("StartLoadAction kind " + kind + " has no load to start");
        }
    }
}
