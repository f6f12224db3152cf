package com.symerex.client.util

/**
 * The kind of network the device is on, with the label sent to the backend.
 */
enum class NetworkType(val value: String) {
    NONE("none"),
    WIFI("wifi"),
    ETHERNET("ethernet"),
    _2G("2g"),
    _3G("3g"),
    _4G("4g"),
    _5G("5g"),
    CELLULAR("cellular")
}
