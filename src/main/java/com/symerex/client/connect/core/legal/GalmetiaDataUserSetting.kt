package com.symerex.client.connect.core.legal

/**
 * The user's answer to the galmetia data-sharing agreement, saved with the exact agreement text
 * that was shown (GalmetiaManager keeps one per account as JSON).
 */
data class GalmetiaDataUserSetting(val accepted: Boolean, val text: String?)
