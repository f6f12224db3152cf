/*
 * Holds up to six thumbnail sizes that Gson fills from the JSON keys T to XXL, and picks the size
 * whose width band contains a requested width.
 */
package com.symerex.client.connect.core.util.thumbnail

import com.google.gson.annotations.SerializedName

class ThumbnailSizes {
    @SerializedName("T")
    var t: Size? = null

    @SerializedName("S")
    var s: Size? = null

    @SerializedName("M")
    var m: Size? = null

    @SerializedName("L")
    var l: Size? = null

    @SerializedName("XL")
    var xl: Size? = null

    @SerializedName("XXL")
    var xxl: Size? = null

    /**
     * Both bounds are inclusive, and a null bound makes the check false.
     */
    private fun isValueBetweenRange(lowerLimit: Float?, upperLimit: Float?, value: Float): Boolean =
        lowerLimit != null && upperLimit != null &&
                value >= lowerLimit && value <= upperLimit

    // Falls back to the largest size when no range matches
    fun matchWidth(width: Float): Size? =
                        when {
                            // Bands are tested from largest to smallest, each starting one above
                            // the next smaller width. With t=100, s=200 and m=300, a width of 150
                            // falls in 101..200 and returns s, while 250 returns m.
                            isValueBetweenRange(xl?.width?.plus(1), xxl?.width, width) -> xxl
                            isValueBetweenRange(l?.width?.plus(1), xl?.width, width) -> xl
                            isValueBetweenRange(m?.width?.plus(1), l?.width, width) -> l
                            isValueBetweenRange(t?.width?.plus(1), s?.width, width) -> s
                            isValueBetweenRange(t?.width?.plus(1), m?.width, width) -> m
                            isValueBetweenRange(0f, t?.width, width) -> t
                            else -> xxl
                        }

}
