package com.symerex.client.connect.tv.deeplink

/** The TV deep link router under the name TaggedDispatcher kind 21 (play the linked content) uses. */
typealias DeepLinkProcessor = TVDeeplinkActionHandler
