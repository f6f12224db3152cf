/*
 * Wraps the platform accessibility manager to report whether spoken feedback is on and to send
 * announcements, either at once or later on the main thread. Every check passes through
 * isAnnouncementEnabled. That check combines the manager's enabled state with a flag read once at
 * construction from a system property through reflection.
 */
package com.symerex.client.connect.core.util

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import com.symerex.client.connect.core.log.AppLogger
import rx.Observable

internal class VoiceOver(context: Context) {
    private val accessibilityManager: AccessibilityManager = context.getSystemService(
            Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

    private val handler = Handler(Looper.getMainLooper())

    // Announcements can be switched off through a system property
    private val disabled = run {
        var value: String? = null
        // Any failure is logged and leaves the value null, which keeps announcements on.
        try {
            val systemProperties = Class.forName(
                    "android.os.SystemProperties")
            val get = systemProperties.getDeclaredMethod("get", String::class.java)
            value = get.invoke(null, "debug.symerex.accessibility") as String?
        } catch (e: Exception) {
            AppLogger.getInstance().error("f", "Error reading system property: {}", e)
        }
        AppLogger.getInstance().debug("f", "Read system property: {} value: {}", "debug.symerex.accessibility", value)
        // Only DISABLE, in any letter case, gives true; null or any other text gives false.
        return@run "DISABLE".equals(value, ignoreCase = true)
    }

    /**
     * Gives false when announcements are off. Otherwise it gives true if any enabled
     * spoken-feedback service has an id containing the lowercase text talkback.
     */
    fun isTalkBackEnabled(): Boolean {
        if (!isAnnouncementEnabled()) {
            return false
        }
        val enabledServices =
                accessibilityManager.getEnabledAccessibilityServiceList(
                        AccessibilityServiceInfo.FEEDBACK_SPOKEN)
        val observable = Observable.from(enabledServices)
                .filter {
                    it.id.contains("talkback")
                }
                .toList()
                .take(1)
        // toList emits exactly one list, which may be empty, so single() returns it.
        val talkBackList = observable.toBlocking().single() as List<*>
        return talkBackList.isNotEmpty()
    }

    fun isAnnouncementEnabled(): Boolean {
        return !disabled && accessibilityManager.isEnabled
    }

    /** Whether an accessibility service is on (app.recording.series.FocusAwarePresenter makes row headers focusable then). */
    fun isAccessibilityEnabled(): Boolean = accessibilityManager.isEnabled

    fun announce(text: String) {
        if (isAnnouncementEnabled()) {
            val event = AccessibilityEvent.obtain()
            event.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
            event.text.add(text)
            accessibilityManager.sendAccessibilityEvent(event)
        }
    }

    fun announceDelayed(delayInMillis: Long, text: String) {
        if (isAnnouncementEnabled()) {
            // The TalkBack check runs again when the post fires, so the announcement is dropped if
            // spoken feedback was turned off during the delay.
            handler.postDelayed(Runnable {
                if (isTalkBackEnabled()) {
                    announce(text)
                }
            }, delayInMillis)
        }
    }

    /** A screen reader explores the screen by touch now (and announcements are not switched off). */
    val isActive: Boolean
        get() = isAnnouncementEnabled() && accessibilityManager.isTouchExplorationEnabled

    /** A screen reader is active ([isActive]), as the guide's focus handling asks (EpgFragment). */
    fun isEnabled(): Boolean = isActive
}
