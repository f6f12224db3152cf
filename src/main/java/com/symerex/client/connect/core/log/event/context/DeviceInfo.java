/*
 * Describes the device as fifteen public strings that Gson writes under the keys in their
 * @SerializedName annotations. The defaults fall into three groups: descriptive fields start as
 * "NA", identifier and hardware fields start as "", and the OS ad-tracking flag starts as "yes".
 * Code comparing with defaults must therefore tell "" apart from "NA". equals and hashCode both
 * cover all fifteen fields, and getClass matching keeps subclasses unequal.
 */
package com.symerex.client.connect.core.log.event.context;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseEvent;

import java.util.Objects;

public class DeviceInfo extends BaseEvent {
    @SerializedName("device_type")
    public String DeviceType = "NA";

    @SerializedName("device_manufacturer")
    public String DeviceMfg = "NA";

    /**
     * Starts empty rather than "NA", unlike the fields around it, so an unset screen size
     * serializes as "".
     */
    @SerializedName("device_screen_size")
    public String DeviceScreenSize = "";

    @SerializedName("timezone")
    public String DeviceTimeZone = "NA";

    @SerializedName("network_type")
    public String DeviceNetworkType = "NA";

    @SerializedName("device_language")
    public String DeviceLanguage = "NA";

    @SerializedName("device_os")
    public String DeviceOS = "NA";

    /**
     * Empty until assigned, like the identifier fields below it, which also default to "".
     */
    @SerializedName("ad_id")
    public String DeviceAdId = "";

    /**
     * Written under "did", a key separate from "device_id" below; the two fields are distinct and
     * both take part in equality.
     */
    @SerializedName("did")
    public String DID = "";

    @SerializedName("device_id")
    public String DEVICE_ID = "";

    @SerializedName("device_model")
    public String DEVICE_MODEL = "";

    @SerializedName("resolution")
    public String RESOLUTION = "";

    @SerializedName("density")
    public String DENSITY = "";

    @SerializedName("is_managed_device")
    public String IS_MANAGED_DEVICE = "";

    /**
     * Defaults to "yes", mirroring CustomData's ad-tracking default, but it is serialized under
     * its own key "os_limit_ad_tracking".
     */
    @SerializedName("os_limit_ad_tracking")
    public String DEVICE_OS_LIMIT_AD_TRACKING = "yes";


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceInfo that = (DeviceInfo) o;
        // Lists DENSITY before RESOLUTION, while hashCode lists them the other way round; both
        // still use the same fifteen fields, so equal objects hash equally.
        return Objects.equals(DeviceType, that.DeviceType) &&
                Objects.equals(DeviceMfg, that.DeviceMfg) &&
                Objects.equals(DeviceScreenSize, that.DeviceScreenSize) &&
                Objects.equals(DeviceTimeZone, that.DeviceTimeZone) &&
                Objects.equals(DeviceNetworkType, that.DeviceNetworkType) &&
                Objects.equals(DeviceLanguage, that.DeviceLanguage) &&
                Objects.equals(DeviceOS, that.DeviceOS) &&
                Objects.equals(DeviceAdId, that.DeviceAdId) &&
                Objects.equals(DID, that.DID) &&
                Objects.equals(DEVICE_ID, that.DEVICE_ID) &&
                Objects.equals(DEVICE_MODEL, that.DEVICE_MODEL) &&
                Objects.equals(DENSITY, that.DENSITY) &&
                Objects.equals(RESOLUTION, that.RESOLUTION) &&
                Objects.equals(IS_MANAGED_DEVICE, that.IS_MANAGED_DEVICE) &&
                Objects.equals(DEVICE_OS_LIMIT_AD_TRACKING, that.DEVICE_OS_LIMIT_AD_TRACKING);
    }

    @Override
    public int hashCode() {
        // Any field added to the class must be added here and to equals together, or equal devices
        // could hash differently.
        return Objects.hash(DeviceType, DeviceMfg, DeviceScreenSize, DeviceTimeZone, DeviceNetworkType, DeviceLanguage, DeviceOS, DeviceAdId, DID, DEVICE_ID, DEVICE_MODEL, RESOLUTION, DENSITY, IS_MANAGED_DEVICE, DEVICE_OS_LIMIT_AD_TRACKING);
    }
}
