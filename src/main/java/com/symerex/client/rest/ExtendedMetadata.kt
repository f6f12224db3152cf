package com.symerex.client.rest

import com.google.gson.annotations.SerializedName

data class ExtendedMetadata(
        /**
         * The field name for Extended Metadata
         */
        @SerializedName("field_name")
        var fieldName: String? = "",

        /**
         * The field value for Extended Metadata
         */
        @SerializedName("field_value")
        var fieldValue: String? = ""
)
