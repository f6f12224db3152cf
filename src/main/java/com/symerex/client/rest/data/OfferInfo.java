package com.symerex.client.rest.data;

import java.io.Serializable;

/** One offer (subscription package) that carries a channel or program, by its id. */
public class OfferInfo implements Serializable {
    public String offer_id;
}
