package com.symerex.client.rest.data;

import java.io.Serializable;
import java.util.List;

/** A purchasable offer (a package of channels or videos), as the offer backend sends it. */
public class OfferData implements Serializable {
    public String offer_id;
    public String name;
    public String sku;
    public String thumbnail_id;
    /**
     * The offer's thumbnail formats: names as the server sends them, or the raw offer's
     * app.offers.ThumbnailMeta entries once dispatch4.ResultMapper kind 4 applies a raw offer.
     */
    public List<?> thumbnail_format_list;
    /** Where the offer is listed; -1 when it has no place. */
    public long display_position;
}
