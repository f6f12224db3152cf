package batch;

import com.symerex.client.connect.core.datasources.ContentData;

import io.reactivex.rxjava3.functions.BiFunction;

import java.util.List;
import java.util.Map;

/**
 * Collects the items of a batch load into the batch's result map; kind picks the collection.
 * Kind 2 (CatchupLoader.nextBatch, with the current time of each item): files each catch-up
 * program under its channel id (channels of the batch only; the map holds a list per channel).
 */
public final class BatchResultCollector implements BiFunction<Object, Object, Object> {

    public final Map<String, List> results;
    public final int kind;

    public BatchResultCollector(Map results, int kind) {
        this.results = results;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object apply(Object item, Object now) {
        switch (kind) {
            case 2: {
                ContentData program = (ContentData) item;
                List list = results.get(program.getChannelId());
                if (list != null) {
                    list.add(program);
                }
                return results;
            }
            default:
                throw new IllegalStateException("No BatchResultCollector of kind " + kind);
        }
    }
}
