/*
 * Holds user data-sharing preferences and an external id as public strings that Gson writes under
 * their @SerializedName keys. The defaults lean toward restriction: sharing starts at "no" and
 * ad-tracking limits at "yes". equals and hashCode cover all three fields.
 */
package com.symerex.client.connect.core.log.event.context;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseEvent;

import java.util.Objects;

public class CustomData extends BaseEvent {
    @SerializedName("external_user_id")
    public String ExternalUserId = "NA";

    /**
     * Defaults to "no", so views are not shared until this is set explicitly.
     */
    @SerializedName("view_data_share")
    public String AllowViewDataShare = "no";

    /**
     * Defaults to "yes"; DeviceInfo keeps a separate OS-level flag with the same default.
     */
    @SerializedName("limit_ad_tracking")
    public String LimitAdTracking = "yes";

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CustomData that = (CustomData) o;
        // Compares the fields in a different order than hashCode lists them, but both use the same
        // three fields, which keeps the equals/hashCode contract.
        return Objects.equals(AllowViewDataShare, that.AllowViewDataShare) &&
                Objects.equals(ExternalUserId, that.ExternalUserId) &&
                Objects.equals(LimitAdTracking, that.LimitAdTracking);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ExternalUserId, AllowViewDataShare, LimitAdTracking);
    }
}
