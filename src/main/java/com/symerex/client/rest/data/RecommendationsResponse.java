package com.symerex.client.rest.data;

import java.util.List;

/**
 * One page of the guide's recommendations: how many there are in all and this page's items, each
 * a reference type ("vod", "program", "series") with the item under that type's key.
 */
public class RecommendationsResponse {

    public long total;

    public List<Recommendation> recommendations;

    public static class Recommendation {
        public String ref_type;
        public VideoOnDemandData vod;
        public ProgramData program;
        public SeriesData series;
    }
}
