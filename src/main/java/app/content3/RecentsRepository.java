package app.content3;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Repository interface for managing recently watched items.
 */
public interface RecentsRepository {

    /**
     * Find a recent item from the recents cache.
     *
     * @param refId ref_id of the item to find
     * @return recent item, or null if not found
     */
    RecentsItem getItem(String refId);

    /** The entry of the content with that ref id (the same as {@link #getItem}), as the deep-link resolver asks the watch history. */
    default RecentsItem find(String refId) {
        return getItem(refId);
    }

    /**
     * Return the shared publish subject, created on first use.
     *
     * @return observable
     */
    Observable<Boolean> getRecordingSubject();

    /**
     * Return all recent items.
     *
     * @return single
     */
    Single<List<RecentsItem>> getRecents();

    /**
     * Return recent items matching a filter.
     *
     * @param query query to use for filtering
     * @return single
     */
    Single<List<RecentsItem>> getFilteredRecents(RecentsQuery query);

    /**
     * Return contents from the video history.
     *
     * @return single
     */
    Single<List<RecentsItem>> getWatchHistory();

    /**
     * Return all recent items stored as recordings.
     *
     * @return single
     */
    Single<List<RecentsItem>> getRecordings();

    /**
     * Return the stream position from an existing recents item. If the item does not exist, or item
     * does not have a defined stream position, then 0 is returned.
     *
     * @param refId ref_id of the item
     * @return stream position
     */
    long getStreamPosition(String refId);

    /**
     * Clears all items.
     */
    void clear();

    /**
     * Return recent items as they appear in the recents cache.
     *
     * @return list of recents
     */
    List<RecentsItem> getLocalRecents();

    /**
     * Post the new recently seen items to the network and save the results to the recents cache.
     *
     * @param newItems list of new seen items
     * @return single
     */
    Single saveRecents(ArrayList newItems);

    /** The entry of the content with that ref id (the same as {@link #getItem}), as the TV Watch Next row asks it. */
    default RecentsItem findEntry(String refId) {
        return getItem(refId);
    }
}
