package app.common;

import app.series.EpisodeLists;

import com.symerex.client.connect.core.datasources.ContentData;

import io.reactivex.rxjava3.functions.BiFunction;

import java.util.List;

/**
 * Joins two results into one, chosen by kind. Kind 22 (SeriesSeasonProvider.loadSeasons): the
 * season's episodes of the past week (playable now) and those still to air (upcoming), as one
 * EpisodeLists.
 */
public final class ResultCombiner implements BiFunction<Object, Object, Object> {

    public final int kind;

    public ResultCombiner(int kind) {
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object apply(Object first, Object second) {
        switch (kind) {
            case 22:
                return new EpisodeLists((List<ContentData>) first, (List<ContentData>) second);
            default:
                throw new IllegalStateException("No result combiner of kind " + kind);
        }
    }
}
