/*
 * Maps a profile's account at an external partner: the partner name, the account id there and a
 * partner token. All three are plain strings behind unchecked getters and setters.
 */
package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;

/**
 * An account of the profile at an external partner.
 */
public class PartnerAccount {

    @SerializedName("partner_name")
    private String partnerName;

    @SerializedName("partner_account_id")
    private String partnerAccountId;

    /**
     * Stored and returned as given, like the other fields, with no transformation. Any value Gson
     * reads under partner_token lands here unchanged.
     */
    @SerializedName("partner_token")
    private String partnerToken;

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public String getPartnerAccountId() {
        return partnerAccountId;
    }

    public void setPartnerAccountId(String partnerAccountId) {
        this.partnerAccountId = partnerAccountId;
    }

    public String getPartnerToken() {
        return partnerToken;
    }

    public void setPartnerToken(String partnerToken) {
        this.partnerToken = partnerToken;
    }
}
