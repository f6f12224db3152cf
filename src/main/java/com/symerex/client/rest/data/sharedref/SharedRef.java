package com.symerex.client.rest.data.sharedref;

import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.VideoOnDemandData;

import java.io.Serializable;
import java.util.List;

/**
 * A shared reference with the assets it groups: each asset names its kind in ref_type ("program",
 * "vod", "recording") and carries the matching program or video.
 */
public class SharedRef extends SharedRefBaseObject {
    public String ref_type;
    public List<Asset> assets;

    /** One airing, video or recording of the shared reference. */
    public static class Asset implements Serializable {
        public String ref_type;
        public String ref_id;
        public String channel_id;
        public long start_time;
        public long end_time;
        public ProgramData program;
        public VideoOnDemandData vod;
    }
}
