package app.dispatch;

import app.series.EpisodeLists;

import com.symerex.client.connect.core.datasources.ContentData;

import io.reactivex.rxjava3.functions.BiFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * Combines a pair of results; kind picks how. Kind 15 (CombinedSeasonProvider, the owner): the
 * series' episodes of a season and the recorded ones, as one EpisodeLists, the series' first.
 */
public final class PairCombiner implements BiFunction<EpisodeLists, EpisodeLists, EpisodeLists> {
    public final Object owner;
    public final int kind;

    public PairCombiner(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public EpisodeLists apply(EpisodeLists first, EpisodeLists second) {
        if (kind != 15) {
            throw new IllegalStateException("PairCombiner kind " + kind + " has no combination");
        }
        return new EpisodeLists(join(first.getPlayableEpisodes(), second.getPlayableEpisodes()),
                join(first.getUpcomingEpisodes(), second.getUpcomingEpisodes()));
    }

    private static List<ContentData> join(List<ContentData> first, List<ContentData> second) {
        List<ContentData> all = new ArrayList<>(first);
        all.addAll(second);
        return all;
    }
}
