/*
 * A PIN dialog that turns parental controls on or off. The title and description are chosen from
 * the model's current enabled flag, and a submitted PIN goes to togglePin together with
 * onComplete. Back disposes the request, cancels and then runs onComplete. The close button only
 * cancels, and onPinCancelled dismisses through the overlay manager instead of closing as back
 * does.
 */
package app.pin

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.playback5.PlaybackTask
import app.overlay.InfoOverlayManager
import com.symerex.client.connect.core.AppManager

internal class ToggleParentalControlsActivity(activity: FragmentActivity, val onComplete: io.reactivex.rxjava3.functions.Action) :
    BasePinActivity(activity) {

    lateinit var txtParentalCheckDesc: TextView

    override fun getTitle(): String = "Toggle Parental Controls"

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin_restrictions_toggle)
        initViews()
        val isRestrictionEnabled = parentalControlsUseCase.model.isParentalControlsEnabled
        val ls = AppManager.dependencies.localizedStrings
        // With controls enabled, the title becomes parental_disable and the description
        // parental_disable_description; otherwise the enable strings are used.
        val resTitle = if (isRestrictionEnabled) R.string.parental_disable else R.string.parental_enable
        val resDescription = if (isRestrictionEnabled) R.string.parental_disable_description else R.string.parental_enable_description
        val title = parentalCheckTitleTextView.text.toString() + " " + ls.resolveString(R.string.text_label)
        parentalCheckTitleTextView.text = ls.resolveString(resTitle)
        txtParentalCheckDesc.text = ls.resolveString(resDescription)
        parentalCheckTitleTextView.contentDescription = title
        txtParentalCheckDesc.contentDescription = txtParentalCheckDesc.text
    }

    /**
     * The base lookups run first, and the description view is found after them, so it is set
     * before onCreate writes to it.
     */
    override fun initViews() {
        super.initViews()
        txtParentalCheckDesc = findViewById(R.id.txt_description)
    }

    override fun bindCloseButton() {
        closeButton.setOnClickListener { cancel() }
    }

    public override fun onBackPressed() {
        super.onBackPressed()
        onComplete.run()
    }

    override fun submitPin(pin: String) {
        pendingRequest = parentalControlsUseCase.togglePin(pin, onComplete)
    }

    override fun onPinCancelled() {
        InfoOverlayManager.instance.dismiss()
    }
}
