package cleanup;

import app.browse.DeferredRunnable;

import rx.functions.Action0;

/**
 * Background set-up work of a visual seek model, run as an RxJava 1 action; kind picks the work.
 * Kind 29 (MobiVisualSeek.initialize, the model as target): installs the HTTP response cache the
 * thumbnail requests go through, which is DeferredRunnable's kind 4 (the same work that
 * PlaybackConsumer runs for the models it builds).
 */
public final class DeleteAllAction implements Action0 {

    public final Object target;
    public final int kind;

    public DeleteAllAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void call() {
        switch (kind) {
            case 29:
                new DeferredRunnable(target, 4).run();
                return;
            default:
                throw new IllegalStateException("No DeleteAllAction of kind " + kind);
        }
    }
}
