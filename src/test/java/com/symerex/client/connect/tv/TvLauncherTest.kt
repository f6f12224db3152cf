/*
 * Checks that start-up reaches the right activity for each device kind. launcherOf asks the
 * package manager which MAIN activities of this app declare a category, and each test compares
 * that list and the startup_activity string with the expected class. The television qualifier
 * makes resources resolve as on a TV.
 */
package com.symerex.client.connect.tv

import android.app.Application
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The TV start as the system and AppLifecycle's relaunch find it: the LEANBACK_LAUNCHER intent
 * opens TVMainActivity, and on a television the start-up activity is the TV one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TvLauncherTest {

    private val TV_MAIN = "com.symerex.client.connect.tv.TVMainActivity"

    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * setPackage limits the query to this app, so other apps' launcher entries never appear; the
     * result is activity class names, and an empty list when none match.
     */
    private fun launcherOf(category: String): List<String> =
        context.packageManager
            .queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(context.packageName), 0)
            .map { it.activityInfo.name }

    @Test
    @Config(qualifiers = "television")
    fun leanbackLauncherOpensTheTvMainActivity() {
        assertEquals(listOf(TV_MAIN), launcherOf(Intent.CATEGORY_LEANBACK_LAUNCHER))
        assertEquals(TV_MAIN, context.getString(R.string.startup_activity))
    }

    /**
     * Without a qualifier, the default resources give the phone's startup_activity.
     */
    @Test
    fun phoneStartsInItsOwnLauncher() {
        assertEquals(listOf("com.symerex.client.connect.mobile.MainActivity"), launcherOf(Intent.CATEGORY_LAUNCHER))
        assertEquals("com.symerex.client.connect.mobile.MainActivity", context.getString(R.string.startup_activity))
    }
}
