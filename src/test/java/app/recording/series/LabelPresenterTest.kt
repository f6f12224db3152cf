/*
 * Checks how LabelPresenter binds LabelItem rows. The label text is shown and the checkmark's
 * visibility follows the item's flags, while an item of another type changes neither. The view
 * holder is created with a bare FrameLayout as its parent.
 */
package app.recording.series

import android.app.Application
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.tv.filter.LabelItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The TV manage-recordings label rows: the checkmark follows the item, other rows leave the view alone. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LabelPresenterTest {

    @Test
    fun checkFollowsTheItemAndOtherRowsLeaveTheView() {
        val presenter = LabelPresenter()
        val holder = presenter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()))
        val label = holder.view.findViewById<TextView>(R.id.label_text)
        val check = holder.view.findViewById<View>(R.id.label_check)

        presenter.onBindViewHolder(holder, LabelItem("Storage almost full", true, false))
        assertEquals("Storage almost full", label.text.toString())
        // With the flags true then false the check is hidden; with false then true it is shown.
        assertEquals(View.GONE, check.visibility)

        presenter.onBindViewHolder(holder, LabelItem("3 of 10 hours used", false, true))
        assertEquals(View.VISIBLE, check.visibility)

        // Anything other than a LabelItem leaves the row as it was.
        presenter.onBindViewHolder(holder, "not a label")
        // The text is still that of the last bound label, which shows the item of another type was
        // skipped.
        assertEquals("3 of 10 hours used", label.text.toString())
    }
}
