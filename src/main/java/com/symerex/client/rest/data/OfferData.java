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
    /** When the offer stops being sold, as a date in the offer's date format; null or empty when it has no end. */
    public String availability_end_date;
    /** The third-party store catalog the offer is listed in. */
    public String thirdparty_catalog_name;
    /** How the offer is bought (e.g. a subscription or a single purchase). */
    public String purchase_type;
}
