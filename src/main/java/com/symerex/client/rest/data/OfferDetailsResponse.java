package com.symerex.client.rest.data;

import java.util.List;

/** The answer of the offer details call: the offers that unlock a content item. */
public class OfferDetailsResponse {
    public List<OfferInfo> offers;
}
