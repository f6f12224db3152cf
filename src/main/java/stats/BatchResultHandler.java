package stats;

import app.dispatch4.CatchupLoader;
import app.performance.PerformanceTask;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

/**
 * Takes the result of a batch load; kind picks what is done with it. Kind 1 (CatchupLoader's page
 * of catch-up rows, sorted): the rows go to the end of the loader's rows adapter and the page's
 * timing task ends.
 */
public final class BatchResultHandler implements Consumer<Object> {

    public final int kind;
    public final Object target;
    public final Object task;

    public BatchResultHandler(int kind, Object target, Object task) {
        this.kind = kind;
        this.target = target;
        this.task = task;
    }

    @Override
    public void accept(Object result) {
        switch (kind) {
            case 1: {
                CatchupLoader loader = (CatchupLoader) target;
                List rows = (List) result;
                loader.rows.addAll(loader.rows.size(), rows);
                ((PerformanceTask) task).markEnd();
                return;
            }
            default:
                throw new IllegalStateException("No BatchResultHandler of kind " + kind);
        }
    }
}
