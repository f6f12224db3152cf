package com.symerex.client.connect.core.datasources;

import java.util.ArrayList;
import java.util.List;

/**
 * The request of the catch-up source (CatchupDataSource): the programs of {@link #channelIds} that
 * aired in the window of {@link #duration} seconds from {@link #startTime} (epoch seconds) and can
 * still be watched.
 */
public final class CatchupRequest {
    public final List<String> channelIds = new ArrayList<>();
    public long startTime;
    public long duration;
}
