package app.state;

import com.symerex.client.connect.core.epg.Channel;

import java.util.List;

/**
 * What recording a series rests on: the channels of the user's lineup that air the series and can
 * record it (SeriesContent.loadEpisodeList keeps them).
 */
public final class SeriesState {

    public final List<Channel> channels;

    public SeriesState(List<Channel> channels) {
        this.channels = channels;
    }

    /** Whether the user's lineup has a channel that can record the series. */
    public boolean isSubscribed() {
        return !channels.isEmpty();
    }
}
