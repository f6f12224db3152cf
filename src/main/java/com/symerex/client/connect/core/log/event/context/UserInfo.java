/*
 * Holds user and profile context as public fields that Gson writes under their @SerializedName
 * keys. Most strings start as "NA", while in-home and user-initiated-auth start as "". The IPv6
 * support flag is a boxed Boolean that starts as false. AuthSignInEvent writes UserInitiatedAuth
 * on this object through the shared AppLogger context. equals and hashCode both cover all eleven
 * fields.
 */
package com.symerex.client.connect.core.log.event.context;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseEvent;

import java.util.Objects;

public class UserInfo extends BaseEvent {
    @SerializedName("customer_user_id")
    public String UserID = "NA";

    /**
     * Written under "mobi_account_id", which differs from both the field name and the
     * "customer_user_id" key of UserID above.
     */
    @SerializedName("mobi_account_id")
    public String UserAccountID = "NA";

    @SerializedName("dma")
    public String UserDMA = "NA";

    /**
     * Defaults to "" rather than "NA", so an unset value serializes as an empty string.
     */
    @SerializedName("in_home")
    public String UserInHome = "";

    @SerializedName("profile_id")
    public String ProfileID = "NA";

    @SerializedName("profile_name")
    public String ProfileName = "NA";

    /**
     * Remains "" until a sign-in event sets it to "Yes" or "No".
     */
    @SerializedName("user_initiated_auth")
    public String UserInitiatedAuth = "";

    @SerializedName("zipcode")
    public String Zipcode = "NA";

    /**
     * A boxed Boolean, so it can hold null if assigned. Objects.equals and Objects.hash handle a
     * null here without throwing.
     */
    @SerializedName("supports_ipv6")
    public Boolean SupportsIpv6 = false;

    @SerializedName("ipv6_exception")
    public String Ipv6Exception = "NA";

    @SerializedName("login_type")
    public String userLoginType = "NA";

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserInfo userInfo = (UserInfo) o;
        // Compares all eleven fields by value; two users with identical context strings are equal
        // even if they come from different sources.
        return Objects.equals(UserID, userInfo.UserID) &&
                Objects.equals(UserAccountID, userInfo.UserAccountID) &&
                Objects.equals(UserDMA, userInfo.UserDMA) &&
                Objects.equals(UserInHome, userInfo.UserInHome) &&
                Objects.equals(ProfileID, userInfo.ProfileID) &&
                Objects.equals(ProfileName, userInfo.ProfileName) &&
                Objects.equals(UserInitiatedAuth, userInfo.UserInitiatedAuth) &&
                Objects.equals(Zipcode, userInfo.Zipcode) &&
                Objects.equals(SupportsIpv6, userInfo.SupportsIpv6) &&
                Objects.equals(Ipv6Exception, userInfo.Ipv6Exception) &&
                Objects.equals(userLoginType, userInfo.userLoginType);
    }

    @Override
    public int hashCode() {
        // Hashes the same eleven fields in the same order as equals, so the equals/hashCode
        // contract holds as long as the two lists change together.
        return Objects.hash(UserID, UserAccountID, UserDMA, UserInHome, ProfileID, ProfileName, UserInitiatedAuth, Zipcode, SupportsIpv6, Ipv6Exception, userLoginType);
    }
}
