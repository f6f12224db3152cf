/*
 * Checks two behaviours of a DraweeCardView. When CardFocusAnimationListener sees a fade end, the
 * card's overlay stays visible on an unfocused card and turns invisible once the card has focus. A
 * key interceptor set on the card sees each dispatched key first, and its true result consumes
 * that key. setUp builds a fresh card for every test.
 */
package app.tv.filter

import android.app.Application
import android.view.KeyEvent
import android.view.View
import android.view.animation.AlphaAnimation
import com.facebook.drawee.backends.pipeline.Fresco
import com.symerex.client.connect.tv.presenters.DraweeCardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A TV card after its inline video fades in, and the remote's keys on a card. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardFocusAnimationListenerTest {

    private lateinit var card: DraweeCardView

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // Fresco must be initialized before any drawee view is created, so it runs ahead of the
        // card.
        Fresco.initialize(app)
        card = DraweeCardView(app, 2, true)
    }

    @Test
    fun overlayDimsOnlyAnUnfocusedCardOnceTheFadeEnds() {
        CardFocusAnimationListener(card).onAnimationEnd(AlphaAnimation(0f, 1f))
        assertEquals(View.VISIBLE, card.overlay.visibility)

        // Focus must actually be taken, or the second fade would be checked on an unfocused card
        // again.
        assertTrue(card.requestFocus())
        CardFocusAnimationListener(card).onAnimationEnd(AlphaAnimation(0f, 1f))
        assertEquals(View.INVISIBLE, card.overlay.visibility)
    }

    @Test
    fun keyInterceptorSeesTheCardsKeysFirstAndMayConsumeThem() {
        val seen = ArrayList<Int>()
        // Records each key code and consumes only the media record key.
        card.setKeyEventInterceptor { event -> seen.add(event.keyCode); event.keyCode == KeyEvent.KEYCODE_MEDIA_RECORD }

        assertTrue(card.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_RECORD)))
        // The interceptor also sees the center key, but returns false for it, and dispatchKeyEvent
        // returns false as well.
        assertFalse(card.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)))
        assertEquals(listOf(KeyEvent.KEYCODE_MEDIA_RECORD, KeyEvent.KEYCODE_DPAD_CENTER), seen)
    }
}
