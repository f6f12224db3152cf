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

    /** Whether the last location (geo-fence) check let the user in: "yes", "no" or "NA". */
    @JvmField
    @SerializedName("location_check")
    var LocationCheck: String = "NA"
}
