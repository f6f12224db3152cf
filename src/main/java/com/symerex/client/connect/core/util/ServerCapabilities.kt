package com.symerex.client.connect.core.util

/**
 * What the backend says it supports, as the client config's "server_capabilities" object holds it.
 * A capability the object leaves out is not supported.
 */
class ServerCapabilities {
    var enhanced_recommendations_support: Boolean = false
    var timezone_filter_support: Boolean = false
    var use_v5_2_api: Boolean = false
}
