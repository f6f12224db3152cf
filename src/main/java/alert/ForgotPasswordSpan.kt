/*
 * Handles a tap on the forgot-password link in the error alert. It clears the current-alert
 * record, dismisses the presenter's stored dialog, then calls the login actions with a flag read
 * from a boolean resource.
 */
package alert

import android.text.style.ClickableSpan
import android.view.View
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.login.LoginActions

class ForgotPasswordSpan(val helper: ErrorAlertPresenter, val loginActions: LoginActions?) : ClickableSpan() {
    
    override fun onClick(widget: View) {
        AlertDialogBase.clearCurrent()
        helper.loginHelpAlert.dialog?.dismiss()
        loginActions?.onForgotPassword(AppManager.getAppContext()!!.resources.getBoolean(2131034132))
    }
}
