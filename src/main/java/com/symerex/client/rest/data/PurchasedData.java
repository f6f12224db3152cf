package com.symerex.client.rest.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One purchase of the account, as the vending service lists it: the offer bought, its status
 * (active, canceled, expired...), its trial and the SKUs it grants. Times are seconds since the epoch.
 */
public class PurchasedData implements Serializable {
    public String id;
    public String type;
    public String offer_id;
    public String offer_type;
    public String status;
    public long created_time;
    public long remaining_duration;
    public boolean has_trial;
    public long trial_remaining_duration;
    public long trial_start_time;
    public long trial_end_time;
    public long scheduled_start_time;
    public List<String> sku_ids = new ArrayList<>();
}
