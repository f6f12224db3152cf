package com.symerex.client.connect.core.util

/**
 * The override layer for the client config's own values; [priority] orders it against the other layers.
 */
class ClientOverrides(val priority: Int)
