package app.details2

import android.app.Application
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** When a details screen's intent starts playback at once: a "play" deep link does, unless it is replayed from recents. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlaybackDetailsViewModelTest {

    private fun link(path: String) = Intent(Intent.ACTION_VIEW, Uri.parse("app://details/$path"))

    @Test
    fun playLinkStartsPlaybackEvenWhenTheIntentWasConsumed() {
        val model = PlaybackDetailsViewModel()
        // Marking the intent as already consumed does not stop a play link, and neither does the
        // non-numeric seekPosition.
        model.intentConsumed = true
        model.handleIntent(link("play/program/42?seekPosition=soon"))
        assertTrue(model.shouldStartPlaybackImmediately)
    }

    @Test
    fun otherLinksAndLinksFromRecentsDoNot() {
        val model = PlaybackDetailsViewModel()
        model.handleIntent(link("show/program/42"))
        assertFalse(model.shouldStartPlaybackImmediately)

        val fromRecents = link("play/program/42").addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
        // The same model receives a second intent, a play link flagged as launched from history,
        // and that flag keeps playback from starting.
        model.handleIntent(fromRecents)
        assertFalse(model.shouldStartPlaybackImmediately)
    }
}
