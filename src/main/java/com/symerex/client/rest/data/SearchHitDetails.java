package com.symerex.client.rest.data;

import com.symerex.client.rest.data.sharedref.SharedRef;

/**
 * One hit of a guide search: the found item, whose single filled field tells its kind.
 */
public class SearchHitDetails {
    public Result result;

    /** The found item: a program, a channel, a series, a video, a network or a shared reference. */
    public static class Result {
        public ProgramData program;
        public ChannelData channel;
        public SeriesData series;
        public VideoOnDemandData vod;
        public NetworkData network;
        public SharedRef shared_ref;
    }
}
