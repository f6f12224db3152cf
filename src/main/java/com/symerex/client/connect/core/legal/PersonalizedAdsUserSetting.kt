package com.symerex.client.connect.core.legal

/**
 * The user's answer to the personalized-ads agreement, saved with the exact agreement text that
 * was shown (ProfileDataStore keeps one per account as JSON).
 */
data class PersonalizedAdsUserSetting(val accepted: Boolean, val text: String?)
