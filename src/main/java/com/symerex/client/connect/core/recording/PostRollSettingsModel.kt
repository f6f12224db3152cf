/*
 * Holds the chosen post-roll duration, which can change, and the fixed default.
 */
package com.symerex.client.connect.core.recording

data class PostRollSettingsModel(var selectedPostRoll: Int, val defaultPostRoll: Int)
