package com.symerex.client.connect.core.util

/**
 * Marks the activity that runs the start-up sequence (the launcher screen): once one has been
 * created, other activities are no longer sent to it while the start is incomplete.
 */
interface StartupScreen
