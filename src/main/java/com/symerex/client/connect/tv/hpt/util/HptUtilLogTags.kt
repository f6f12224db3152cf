package com.symerex.client.connect.tv.hpt.util

/**
 * Holds the log tag "CTAButtonHandler", which CTAButtonHandler's error logging uses.
 */
object HptUtilLogTags {
    val TAG = CTAButtonHandler::class.java.simpleName
}
