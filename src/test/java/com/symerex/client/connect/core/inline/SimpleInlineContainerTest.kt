package com.symerex.client.connect.core.inline

import android.app.Application
import android.view.KeyEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The TV row's inline info area: D-pad up/down go to the navigate listeners, other keys pass on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SimpleInlineContainerTest {

    private fun down(keyCode: Int) = KeyEvent(KeyEvent.ACTION_DOWN, keyCode)

    @Test
    fun upAndDownGoToTheListenersOnlyWhileTheyAreSet() {
        val container = SimpleInlineContainer(RuntimeEnvironment.getApplication())
        val calls = ArrayList<String>()

        // Without listeners nothing is consumed.
        assertFalse(container.view.dispatchKeyEvent(down(KeyEvent.KEYCODE_DPAD_DOWN)))

        container.setOnNavigateUpListener { calls.add("up") }
        container.setOnNavigateDownListener { calls.add("down") }
        assertTrue(container.view.dispatchKeyEvent(down(KeyEvent.KEYCODE_DPAD_UP)))
        assertTrue(container.view.dispatchKeyEvent(down(KeyEvent.KEYCODE_DPAD_DOWN)))
        // Key releases and other keys are not handled here.
        assertFalse(container.view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP)))
        assertFalse(container.view.dispatchKeyEvent(down(KeyEvent.KEYCODE_DPAD_LEFT)))
        assertEquals(listOf("up", "down"), calls)
    }

    @Test
    fun hiddenUntilShownAndAPendingUpdateHidesTheOldContent() {
        val context = RuntimeEnvironment.getApplication()
        val container = SimpleInlineContainer(context)
        val content = View(context)
        container.setContent(content)
        assertFalse(container.isVisible)
        assertFalse(container.isActive)

        container.view.visibility = View.VISIBLE
        assertTrue(container.isVisible)
        container.setPendingUpdate(true)
        assertEquals(View.INVISIBLE, content.visibility)
        container.setPendingUpdate(false)
        assertEquals(View.VISIBLE, content.visibility)

        container.clear()
        assertEquals(0, container.view.childCount)
    }
}
