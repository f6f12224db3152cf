package app.comparators;

import java.util.Comparator;

import app.series.RecordingAwareEpisodeSource;

/**
 * Orderings of content lists; the kind selects the one used. Kind 4 (RecordingAwareEpisodeSource's
 * episode list, its only user) sorts indexed entries by their media type index, lowest first, so
 * vod (1) comes before completed recordings (2), series (3), referenced programs (4) and ongoing
 * recordings (5), as app.content3.ResponseMapper kind 7 numbers them.
 */
public final class ContentSortComparator implements Comparator<Object> {
    public final int kind;

    public ContentSortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        if (kind == 4) {
            return Integer.compare(((RecordingAwareEpisodeSource.IndexedContent) a).index,
                    ((RecordingAwareEpisodeSource.IndexedContent) b).index);
        }
        throw new IllegalStateException("No ordering of kind " + kind);
    }
}
