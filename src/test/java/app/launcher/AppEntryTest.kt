/*
 * Checks AppEntry, built from a ResolveInfo and a last-open time, on three points: its natural
 * ordering, its equality and its launch intent. entry fills in only the label, package and
 * activity name that these tests rely on, and names the activity after the package plus .Main.
 */
package app.launcher

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The TV app launcher row's entries: their order, identity and launch intents. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppEntryTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    private fun entry(pkg: String, label: String, lastOpen: Long) = AppEntry(context, ResolveInfo().apply {
        nonLocalizedLabel = label
        activityInfo = ActivityInfo().apply {
            packageName = pkg
            name = "$pkg.Main"
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        }
    }, lastOpen)

    @Test
    fun latestOpenedFirstThenByLabel() {
        val old = entry("a.old", "Zed", 10)
        val newer = entry("b.new", "Yak", 20)
        val sameTimeB = entry("c.b", "Beta", 5)
        val sameTimeA = entry("d.a", "Alpha", 5)
        val sorted = listOf(sameTimeB, old, sameTimeA, newer).sorted()
        // A newer last-open time comes first, so 20 goes before 10 and 10 before 5. The two
        // entries opened at 5 are then ordered by label, Alpha before Beta.
        assertEquals(listOf("Yak", "Zed", "Alpha", "Beta"), sorted.map { it.label.toString() })
    }

    @Test
    fun sameLaunchTargetIsOneEntryWhateverItsOpenTime() {
        val a = entry("a.pkg", "A", 1)
        val b = entry("a.pkg", "A", 99)
        assertEquals(a, b)
        // Equality and hash code ignore the open time, so entries differ only when their package
        // does.
        assertEquals(a.hashCode(), b.hashCode())
        assertNotEquals(a, entry("b.pkg", "A", 1))
    }

    @Test
    fun youtubeOpensByDeepLinkOthersByTheirMainActivity() {
        val youtube = entry("com.google.android.youtube.tv", "YouTube", 0).launchIntent
        assertEquals(Intent.ACTION_VIEW, youtube.action)
        // The special-cased package opens through ACTION_VIEW with a fixed watch URL rather than
        // through its main activity.
        assertEquals("https://www.youtube.com/watch?v=363b96cb", youtube.dataString)

        val other = entry("x.app", "X", 0).launchIntent
        assertEquals(Intent.ACTION_MAIN, other.action)
        assertNull(other.data)
        assertEquals("x.app.Main", other.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        // Only these two flags are checked; the mask lets other flags be set as well.
        assertEquals(flags, other.flags and flags)
    }
}
