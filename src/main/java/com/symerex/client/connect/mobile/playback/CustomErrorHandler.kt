package com.symerex.client.connect.mobile.playback

/**
 * The operator's own playback error handling: while it is [active] and
 * FeatureFlags.customErrorHandling() is on, the phone player leaves a playback error to it and
 * shows no built-in error dialog. MobilePlaybackFragment is its only user (through
 * AppComponent.errorHandler()); whatever takes the errors over sets [active].
 */
class CustomErrorHandler {
    @Volatile
    var active = false

    fun isActive(): Boolean = active
}
