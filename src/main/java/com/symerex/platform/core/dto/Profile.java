/*
 * Maps one account profile: its ids, display name, roles and parental control settings. The last
 * two are nested objects, so a profile read from JSON carries its roles and restrictions with it.
 * Every accessor is a plain get or set with no validation.
 */
package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;

/**
 * One profile of an account, as the Account Manager Profile Service and the Session Service read and write it.
 */
public class Profile {

    @SerializedName("profile_id")
    private String profileId;

    /**
     * Links the profile back to its account. It is kept separate from partnerProfileId, which is
     * the id under the partner_profile_id key.
     */
    @SerializedName("account_id")
    private String accountId;

    @SerializedName("partner_profile_id")
    private String partnerProfileId;

    @SerializedName("profile_name")
    private String profileName;

    /**
     * Typed as SystemRoleList, so Gson reads the roles value into that type. It stays null when
     * the JSON has no roles key.
     */
    @SerializedName("roles")
    private SystemRoleList roles;

    /**
     * Null unless the JSON includes a parental_control object. The ParentalControl defaults
     * (disabled, no blocked channels) only apply once such an object is present.
     */
    @SerializedName("parental_control")
    private ParentalControl parentalControl;

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPartnerProfileId() {
        return partnerProfileId;
    }

    public void setPartnerProfileId(String partnerProfileId) {
        this.partnerProfileId = partnerProfileId;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public SystemRoleList getRoles() {
        return roles;
    }

    public void setRoles(SystemRoleList roles) {
        this.roles = roles;
    }

    public ParentalControl getParentalControl() {
        return parentalControl;
    }

    public void setParentalControl(ParentalControl parentalControl) {
        this.parentalControl = parentalControl;
    }
}
