package app.streamsession;

import app.series.RecordingSeasonProvider;

import io.reactivex.rxjava3.functions.Function;

import java.util.List;

/**
 * Maps a loaded list into a provider's seasons, chosen by kind. Kind 1 (DeferredActionSupplier, a
 * series' recordings): the recorded episodes join the RecordingSeasonProvider's episode list, which
 * is sorted once every loader is done; the list passes on unchanged.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class SeasonListMapper implements Function {

    public final Object owner;
    public final int kind;

    public SeasonListMapper(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public Object apply(Object list) {
        switch (kind) {
            case 1: {
                RecordingSeasonProvider provider = (RecordingSeasonProvider) owner;
                provider.seasons.addAll((List) list);
                return list;
            }
            default:
                throw new IllegalStateException("No season list mapper of kind " + kind);
        }
    }
}
