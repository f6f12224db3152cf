package com.symerex.client.rest.data;

import java.io.Serializable;
import java.util.List;

/** A content network (a brand that groups channels and videos), as the guide backend sends it. */
public class NetworkData implements Serializable {
    public String id;
    public String name;
    public String provider_id;
    public String thumbnail_id;
    public List<String> thumbnail_formats;
    public List<String> channel_ids;
}
