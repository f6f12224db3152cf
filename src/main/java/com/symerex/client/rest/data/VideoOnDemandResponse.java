package com.symerex.client.rest.data;

import java.util.List;

/** The answer of the on-demand inventories call: the VOD items asked for by id. */
public class VideoOnDemandResponse {
    public List<VideoOnDemandData> inventories;
}
