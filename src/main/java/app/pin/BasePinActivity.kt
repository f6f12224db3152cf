/*
 * A dialog base that hosts a PIN pad, builds a parental controls use case for it and acts as that
 * use case's view, so progress, errors and PIN results come back through the callbacks here.
 * Subclasses call setContentView and then initViews from onCreate, because initViews looks up the
 * spinner, title, PIN field and close button by id and wires the model. A completed PIN entry goes
 * to submitPin, which subclasses override to start a request kept in pendingRequest. Back disposes
 * that request and then cancels the dialog.
 */
package app.pin

import io.reactivex.rxjava3.disposables.Disposable
import alert.AlertDialogBase
import alert.SimpleAlert
import android.content.DialogInterface
import android.app.Activity
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import app.errors2.RequestTag
import app.guide.AppUtils
import app.ui.util.BaseDialog
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.parental.CustomPinEditTextView
import com.symerex.client.connect.core.parental.ParentalControlsModel
import com.symerex.client.connect.core.parental.ParentalControlsUseCasePerformer
import com.symerex.client.connect.core.parental.ParentalControlsView
import com.symerex.client.rest.AuthManagerServiceApi
import com.symerex.client.rest.RestUtil

internal open class BasePinActivity(val activity: Activity) :
    BaseDialog(activity, R.style.Theme_SymeRex_Dialog, 0), ParentalControlsView {

    lateinit var parentalCheckTitleTextView: TextView
    lateinit var parentalControlsUseCase: ParentalControlsUseCasePerformer
    lateinit var pinEntryView: CustomPinEditTextView
    lateinit var spinner: ProgressBar
    lateinit var closeButton: ImageButton
    @JvmField
    var pendingRequest: Disposable? = null

    override fun showProgress() {
        spinner.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        spinner.visibility = View.GONE
    }

    override fun showError(e: Throwable) {
        showError(R.string.pin_error_title, R.string.pin_error_message, e)
    }

    /**
     * When RestUtil yields a diagnostic code, it becomes the sequence of a "NET" RequestTag and
     * the tag's key is shown on the alert; with no code, or a null throwable, the alert has no
     * code. The button and dismiss listeners do nothing, so closing the alert leaves this dialog
     * open.
     */
    fun showError(title: Int, message: Int, e: Throwable?) {
        val errorCode = RestUtil.diagnosticCode(e)?.toInt()?.let { code ->
            RequestTag("NET").also { tag -> tag.sequence = code }.buildKey()
        }
        SimpleAlert.SimpleAlertBuilder().also {
            it.titleId = title
            it.messageId = message
            it.setCode(errorCode)
            it.tagged = true
            it.buttonListener = AlertDialogBase.ButtonListener { }
            it.dismissListener = DialogInterface.OnDismissListener { }
        }.showAlertIn(activity)
    }

    /**
     * Passes no throwable, so the authentication alert never carries a diagnostic code.
     */
    override fun onAuthenticationError() = showError(R.string.pin_error_auth_title, R.string.pin_error_auth_message, null)

    /**
     * Default no-ops, except onPinCancelled, which closes the dialog as back does. Subclasses
     * override the callbacks they handle.
     */
    override fun showPinPrompt() {}

    override fun onPinRequired() {}

    override fun onPinChanged() {}

    override fun onPinCancelled() = onBackPressed()

    /**
     * Entering a PIN calls this, and the base version throws, so every subclass that calls
     * initViews must override it.
     */
    open fun submitPin(pin: String) {
        throw NullPointerException()
    }

    open fun initViews() {
        spinner = findViewById(R.id.spinner)
        parentalCheckTitleTextView = findViewById(R.id.txt_title)
        parentalControlsUseCase = ParentalControlsUseCasePerformer()
        val restConnector = AppManager.dependencyProvider.restConnector
        parentalControlsUseCase.model = ParentalControlsModel(
            activity,
            restConnector.coreServices,
            restConnector.getNewService(AuthManagerServiceApi::class.java),
            AppManager.dependencies.authController,
            AppManager.dependencies.profileManager
        )
        parentalControlsUseCase.viewInterface = this
        pinEntryView = findViewById(R.id.pin_entry_view)
        closeButton = findViewById(R.id.btn_close)
        pinEntryView.setOnClickListener { pinEntryView.requestPinFocus() }
        bindCloseButton()
        // The entered value is asserted non-null, so a null from the PIN view throws here.
        pinEntryView.setOnPinEnteredListener { submitPin(it!!) }
    }

    /**
     * Each time the dialog's window regains focus, input goes back to the PIN field.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            pinEntryView.requestPinFocus()
        }
    }

    override fun onStart() {
        super.onStart()
        AppUtils.logScreenView(getTitle())
    }

    /**
     * Disposing first stops the in-flight request from delivering results to a dialog that is
     * being cancelled.
     */
    override fun onBackPressed() {
        pendingRequest?.let {
            (it as Disposable).dispose()
        }
        cancel()
    }

    open fun bindCloseButton() {
        closeButton.setOnClickListener { onPinCancelled() }
    }

    /** The view the PIN is typed into. */
    fun getInputView(): CustomPinEditTextView = pinEntryView
}
