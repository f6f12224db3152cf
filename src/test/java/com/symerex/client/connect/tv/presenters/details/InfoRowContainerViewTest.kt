/*
 * Puts an InfoRowContainerView holding one focused Button into an activity and sends key-up events
 * straight to the row's dispatchKeyEvent. While the interceptor matches a single key code, that
 * key is consumed without reaching the child and other keys still reach it. After the interceptor
 * is set to null, the same key reaches the child too.
 */
package com.symerex.client.connect.tv.presenters.details

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.KeyEvent
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A details info row lets its interceptor take keys before the focused child sees them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InfoRowContainerViewTest {

    @Test
    fun interceptorTakesItsKeysAndLetsTheRestThrough() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val row = InfoRowContainerView(activity)
        // Without this, requestFocus can fail while the window is in touch mode, and dispatched
        // keys would have no focused child to go to.
        val child = Button(activity).apply { isFocusableInTouchMode = true }
        val childKeys = mutableListOf<Int>()
        // Records each code the child gets and returns true, so a key handled here also makes the
        // row's dispatchKeyEvent return true.
        child.setOnKeyListener { _, code, _ -> childKeys.add(code); true }
        row.addView(child)
        activity.setContentView(row)
        // Runs pending main-looper work, such as attaching and laying out the row, before focus is
        // requested.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(child.requestFocus())

        fun press(code: Int) = row.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))

        row.setKeyEventInterceptor { it.keyCode == KeyEvent.KEYCODE_MEDIA_RECORD }
        assertTrue(press(KeyEvent.KEYCODE_MEDIA_RECORD))
        // This key is also reported as handled, but by the child's listener; the list below shows
        // it is the only key that reached the child.
        assertTrue(press(KeyEvent.KEYCODE_DPAD_CENTER))
        assertEquals(listOf(KeyEvent.KEYCODE_DPAD_CENTER), childKeys)

        row.setKeyEventInterceptor(null)
        press(KeyEvent.KEYCODE_MEDIA_RECORD)
        assertEquals(listOf(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_MEDIA_RECORD), childKeys)
    }
}
