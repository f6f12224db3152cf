package app.common;

import com.symerex.client.connect.core.datasources.ContentData;

import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Maps a series' episode list to the one episode a series screen features, chosen by kind.
 * Kind 21 (SeriesContent.loadEpisodes): the latest available episode, the last one to have
 * started; when none has started yet, the earliest upcoming one.
 * Kind 23 (SeriesContent.loadContent's series load): the episode to resume, the earliest started
 * episode not watched yet; when all started ones are watched, the latest of them.
 * An empty list (or, for kind 23, a list with no started episode) fails with
 * NoSuchElementException: the series has no such episode.
 */
public final class Mappers implements Function<Object, Object> {

    public final int kind;

    public Mappers(int kind) {
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object apply(Object value) {
        List<ContentData> episodes = new ArrayList<>((List<ContentData>) value);
        episodes.sort(Comparator.comparingLong(ContentData::getStartTime));
        List<ContentData> started = new ArrayList<>();
        for (ContentData episode : episodes) {
            if (episode.isPastOrNow()) {
                started.add(episode);
            }
        }
        switch (kind) {
            case 21:
                if (!started.isEmpty()) {
                    return started.get(started.size() - 1);
                }
                if (!episodes.isEmpty()) {
                    return episodes.get(0);
                }
                throw new NoSuchElementException("The series has no episode");
            case 23:
                for (ContentData episode : started) {
                    if (!episode.isWatched()) {
                        return episode;
                    }
                }
                if (!started.isEmpty()) {
                    return started.get(started.size() - 1);
                }
                throw new NoSuchElementException("The series has no episode to resume");
            default:
                throw new IllegalStateException("No mapper of kind " + kind);
        }
    }
}
