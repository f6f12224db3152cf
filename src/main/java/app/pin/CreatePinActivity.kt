/*
 * A dialog for typing a new PIN. It does not extend BasePinActivity, so it makes no request and
 * has no spinner or error handling. A completed entry opens a ConfirmPinActivity that carries the
 * typed PIN, and the close button only dismisses the dialog. The change and confirm steps both
 * open a fresh instance of this class, so the flow runs create, then confirm, then back to create
 * until a reset succeeds.
 */
package app.pin

import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.guide.AppUtils
import app.overlay.InfoOverlayManager
import app.ui.util.BaseDialog
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.parental.CustomPinEditTextView

internal class CreatePinActivity(val activity: FragmentActivity) : BaseDialog(activity) {

    lateinit var pinEntryView: CustomPinEditTextView
    lateinit var closeButton: ImageButton

    /**
     * Throws if called; onStart logs a literal title instead of calling this.
     */
    override fun getTitle(): String = throw NullPointerException()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin_create)
        findViewById<TextView>(R.id.txt_title).also { view ->
            val ls = AppManager.dependencies.localizedStrings
            view.contentDescription = ls.resolveString(R.string.enterNewPIN) + " " + ls.resolveString(R.string.text_label)
        }
        pinEntryView = findViewById(R.id.pin_entry_view)
        closeButton = findViewById(R.id.btn_close)
        pinEntryView.setOnClickListener { pinEntryView.requestPinFocus() }
        closeButton.setOnClickListener { dismiss() }
        // The typed value is asserted non-null and handed on; no comparison or check happens at
        // this step.
        pinEntryView.setOnPinEnteredListener { InfoOverlayManager.instance.show(ConfirmPinActivity(activity, it!!)) }
    }

    override fun onStart() {
        super.onStart()
        AppUtils.logScreenView("Create PIN")
    }

    /**
     * Returns typing to the PIN field each time the dialog's window regains focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            pinEntryView.requestPinFocus()
        }
    }
}
