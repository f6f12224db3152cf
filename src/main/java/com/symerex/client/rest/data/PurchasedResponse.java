package com.symerex.client.rest.data;

import java.util.List;

/**
 * The purchases of an account (the vending service's purchased list).
 */
public class PurchasedResponse {
    public List<PurchasedData> purchase_infos;
}
