package app.content3;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The recents model in use while no profile is active (PersonalizationModelProxy.emptyModel):
 * it holds nothing, so every list is empty, no item is found, positions are 0 and nothing is
 * posted to the server.
 */
public final class EmptyRecentsRepository implements RecentsRepository {

    @Override public RecentsItem getItem(String refId) {
        return null;
    }

    @Override public Observable<Boolean> getRecordingSubject() {
        return Observable.empty();
    }

    @Override public Single<List<RecentsItem>> getRecents() {
        return Single.just(Collections.emptyList());
    }

    @Override public Single<List<RecentsItem>> getFilteredRecents(RecentsQuery query) {
        return Single.just(Collections.emptyList());
    }

    @Override public Single<List<RecentsItem>> getWatchHistory() {
        return Single.just(Collections.emptyList());
    }

    @Override public Single<List<RecentsItem>> getRecordings() {
        return Single.just(Collections.emptyList());
    }

    @Override public long getStreamPosition(String refId) {
        return 0L;
    }

    @Override public void clear() {
    }

    @Override public List<RecentsItem> getLocalRecents() {
        return Collections.emptyList();
    }

    /** Nothing is posted without a profile: false, as the profile model answers when it has no user. */
    @Override public Single saveRecents(ArrayList newItems) {
        return Single.just(Boolean.FALSE);
    }
}
