package com.symerex.client.connect.core.log.event.payload

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseEvent

/** Where the device is, as far as the app knows it, sent with the location check. */
class LocationInfo : BaseEvent() {
    @JvmField
    @SerializedName("zip_code")
    var ZipCode: String = "NA"

    @JvmField
    @SerializedName("ip_address")
    var IpAddress: String = "NA"

    /** The outcome of the last location check: "no" when the geo-fence kept the user out, else the location checker's last status message ("NA" before any). */
    @JvmField
    @SerializedName("location_check")
    var LocationCheck: String = "NA"
}
