package app.functions;

import app.lineup.LineupUtils;
import app.ui2.ChannelContent;

import com.symerex.client.connect.core.epg.Channel;

import io.reactivex.rxjava3.functions.Predicate;

/**
 * Stream filters chosen by kind. Kind 21 (ProgramSearchLoader): keeps a found program only when
 * its channel is one of the user's lineup (the program's ChannelContent has a channel); the
 * placeholders that complete the result read the channels of the kept ones.
 * Kind 20 (SeriesContent.loadEpisodeList): keeps a series' channel unless it plays in an OTT
 * provider's app (those channels are not recorded here).
 */
public final class ItemFilter implements Predicate<Object> {

    public final int kind;

    public ItemFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object item) {
        switch (kind) {
            case 20:
                return !LineupUtils.isChannelOttAvailable(((Channel) item).getChannelData());
            case 21:
                return ((ChannelContent) item).channel != null;
            default:
                throw new IllegalStateException("No item filter of kind " + kind);
        }
    }
}
