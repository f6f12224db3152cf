/*
 * Wires the login screen's widgets to LoginActions callbacks and LoginViewModel state, then
 * updates those widgets as a login attempt moves on. bindView must run first: it builds the view
 * holder, stores the actions and binds each control. Most other public methods reach widgets only
 * through that holder, so they do nothing before binding. bindOnVidChange separately refreshes the
 * provider name and learn-more link. showProgressUI, the validation and error methods and the
 * alert helpers then react to login results. The companion's static functions repeat what the
 * click and focus listeners set up here already do.
 */
package com.symerex.client.connect.mobile.login

import alert.ErrorAlert
import alert.ErrorAlertPresenter
import alert.SimpleAlert
import app.disk.LocalizedStrings

import android.app.Activity
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.URLUtil
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.login.LoginActions
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.core.util.NetworkAlerts
import com.symerex.client.connect.mobile.R
import com.symerex.client.rest.data.Operator
import com.symerex.client.util.StringUtils

/**
 * Holds no widgets until bindView; the holder and the actions are the only mutable state, and both
 * are replaced on every bindView call.
 */
class LoginView {
    /**
     * Read when the object is constructed, so AppManager.dependencies must already be set up
     * before a LoginView is created.
     */
    private val dictionary: LocalizedStrings = AppManager.dependencies.getLocalizedStrings()
    /**
     * Kept so the companion's attemptLoginFromInputs, used as the no-internet retry, can reach the
     * callbacks; while it is null that retry does nothing.
     */
    private var loginActions: LoginActions? = null
    /**
     * Null until bindView; every public method guards on it, so calls made before binding silently
     * do nothing.
     */
    private var vh: LoginViewHolder? = null

    /**
     * Each lookup runs once, when the holder is built. A layout variant may lack any of these ids,
     * so every field is nullable and every bind method must tolerate a missing view.
     */
    data class LoginViewHolder(private val view: ViewGroup) {
        var usernameView: EditText? = view.findViewById(R.id.username_login_editText)
        var passwordView: EditText? = view.findViewById(R.id.password_login_editText)
        var loginBtn: Button? = view.findViewById(R.id.login_btn)
        var signInDescription: TextView? = view.findViewById(R.id.signin_description)
        var cancelLoginBtn: View? = view.findViewById(R.id.cancel_login_btn)
        var loginLayoutContainer: View? = view.findViewById(R.id.login_layout_container)
        var learnMore: TextView? = view.findViewById(R.id.learn_more)
        val needHelpButton: AnimatedButton? = view.findViewById(R.id.need_help_button)
        var progressLayout: View? = view.findViewById(R.id.progress_layout)
        var providerDisplayName: TextView? = view.findViewById(R.id.provider_name)
        var changeProviderBtn: Button? = view.findViewById(R.id.btn_change_provider)
        var operatorLayout: View? = view.findViewById(R.id.relativeLayout_operator)
        var selectedOperator: TextView? = view.findViewById(R.id.text_view_operator)
        var background: View? = view.findViewById(R.id.background)
        var loginLogo: ImageView? = view.findViewById(R.id.loginLogo)
    }

    /**
     * Binding order matters only in that the holder and actions are stored before any listener is
     * set. The provider name and learn-more link are not bound here; they wait for
     * bindOnVidChange.
     */
    fun bindView(view: ViewGroup, actions: LoginActions, model: LoginViewModel) {
        vh = LoginViewHolder(view)
        this.loginActions = actions
        vh?.let { loginViewHolder ->
            if (ClientUtils.isAuthenticated()) bindLoginLogo()
            setupUsernamePassword(loginViewHolder, actions, model)
            bindSignInDescription(loginViewHolder.signInDescription)
            bindCancelButton(loginViewHolder.cancelLoginBtn, actions)
            bindLoginContainer(loginViewHolder.loginLayoutContainer)
            bindNeedHelpButton(loginViewHolder.needHelpButton, actions)
            bindChangeProvider(loginViewHolder.changeProviderBtn, actions, model)
            bindOperatorLayout(loginViewHolder.operatorLayout,
                    loginViewHolder.selectedOperator, actions, model)
        }
    }

    /**
     * Re-reads the model's provider data into the already-bound holder and drops any inline field
     * errors left from the previous provider.
     */
    fun bindOnVidChange(actions: LoginActions, model: LoginViewModel) {
        vh?.let { loginViewHolder ->
            bindProviderName(loginViewHolder.providerDisplayName, model)
            bindLearnMore(loginViewHolder.learnMore, actions)
            clearErrors()
        }
    }

    /**
     * Loads the named image asset into the logo view; nothing is loaded when the layout has no
     * logo view.
     */
    private fun bindLoginLogo() {
        val imageLoader = AppManager.dependencies.getImageProvider().imageLoader
        vh?.loginLogo?.let { imageLoader.load(it, "loginform_logo.png") }
    }

    /**
     * Three outcomes. With the flag off, the row is hidden. With the flag on and selection
     * allowed, the row is shown and clickable. With the flag on and selection not allowed, the
     * shadow is hidden and the row is made unfocusable, but its visibility stays as the layout
     * declares.
     */
    private fun bindOperatorLayout(operatorLayout: View?, selectedOperator: TextView?, loginActions: LoginActions, loginViewModel: LoginViewModel) {
        if (operatorLayout != null) {
            if (FeatureFlags.isSmallOperatorEdition) {
                selectedOperator?.text = loginViewModel.selectedOperatorName
                if (loginViewModel.showOperatorSelection()) {
                    operatorLayout.visibility = View.VISIBLE
                    operatorLayout.setOnClickListener {
                        loginActions.onSelectOperator()
                    }
                } else {
                    operatorLayout.findViewById<View>(R.id.view_shadow_operator).visibility = View.GONE
                    operatorLayout.isFocusableInTouchMode = false
                    operatorLayout.isFocusable = false
                    selectedOperator?.isEnabled = false
                }
            } else {
                operatorLayout.visibility = View.GONE
            }
        }
    }

    /**
     * When the model hides the button, nothing is touched, so it keeps the layout's own
     * visibility. Fire TV uses a different dictionary key for the button text than other devices.
     */
    private fun bindChangeProvider(changeProviderBtn: Button?, loginActions: LoginActions, loginViewModel: LoginViewModel) {
        if (changeProviderBtn != null && loginViewModel.showChangeProvider()) {
            changeProviderBtn.text = if (AppManager.isFireTV()) {
                dictionary.lookupString(CHANGE_PROVIDER_BTN_TXT_KEY)
            } else {
                dictionary.lookupString(CHANGE_PROVIDER_BTN_MOB_TXT_KEY)
            }
            changeProviderBtn.visibility = View.VISIBLE
            changeProviderBtn.setOnClickListener { loginActions.onSelectProvider() }
        }
    }

    /**
     * Hidden when the string resolves empty, or on a Fire TV device whose resources do not mark it
     * as a smart TV; otherwise the resolved text is shown.
     */
    private fun bindSignInDescription(signInDesc: TextView?) {
        signInDesc?.run {
            val resolveString: CharSequence? = dictionary.resolveString(R.string.learn_more_to_watch)
            val aBoolean = resources.getBoolean(R.bool.isSmartTV)
            if ((TextUtils.isEmpty(resolveString)) || (AppManager.isFireTV() && !aBoolean)) {
                visibility = View.GONE
            } else {
                text = resolveString
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Acts only on mobile or tablet and only when the learn-more string is a valid URL; in every
     * other case the view keeps its layout state.
     */
    private fun bindLearnMore(learnMoreView: TextView?, loginActions: LoginActions) {
        if (learnMoreView != null && (AppManager.isMobile() || AppManager.isTablet())) {
            val learnMore = dictionary.resolveString(R.string.multivid_learn_more)
            if (StringUtils.isNotEmpty(learnMore) && URLUtil.isValidUrl(learnMore)) {
                // Fills the sign-up text template from a single-entry map that pairs the resolved
                // service-provider string with the carrier placeholder.
                val replacements = ImmutableMap.singleton(dictionary.resolveString(R.string.service_provider), "{CARRIER_DISPLAY_NAME}")
                val rawLearnMoreText = dictionary.formatWithReplacements(R.string.sign_up_learn_more, replacements)
                val learnMoreText = SpannableString(rawLearnMoreText)
                // Underlines the whole text, from 0 to its length, so the view reads as a link.
                learnMoreText.setSpan(UnderlineSpan(), 0, learnMoreText.length, 0)
                learnMoreView.text = learnMoreText
                learnMoreView.visibility = View.VISIBLE
                learnMoreView.setOnClickListener {
                    // Passes the URL together with the unstyled text; the same call is made by the
                    // companion's onLinkClicked.
                    loginActions.onLearnMore(learnMore, rawLearnMoreText)
                }
            }
        }
    }

    /**
     * Always made visible when the layout has it; a click opens the help alert with no error code.
     */
    private fun bindNeedHelpButton(needHelpButton: TextView?, loginActions: LoginActions) {
        needHelpButton?.run {
            visibility = View.VISIBLE
            setOnClickListener { view -> showNeedHelpDialog(loginActions) }
        }
    }

    /**
     * The error code defaults to empty, so callers that have a specific code can pass it to the
     * same alert.
     */
    fun showNeedHelpDialog(loginActions: LoginActions, errorCode: String = "") {
        ErrorAlertPresenter().showErrorAlert(loginActions, errorCode, null)
    }

    /**
     * The click listener is set in all cases, but the button is shown only when anonymous mode is
     * allowed.
     */
    private fun bindCancelButton(cancelLoginBtn: View?, loginActions: LoginActions) {
        cancelLoginBtn?.run {
            setOnClickListener { loginActions.onCancelLogin() }
            visibility = if (FeatureFlags.allowAnonymousMode) View.VISIBLE else View.GONE
        }
    }

    /**
     * A touch on the container itself hides the soft keyboard and consumes the event by returning
     * true; any other view id falls through with false.
     */
    private fun bindLoginContainer(loginContainer: View?) {
        loginContainer?.setOnTouchListener { v, event ->
            if (v.id == R.id.login_layout_container) {
                hideKeyboard(v)
                return@setOnTouchListener true
            }
            return@setOnTouchListener false
        }
    }

    /**
     * The provider name is shown only when the model supports multiple providers; otherwise it is
     * hidden.
     */
    private fun bindProviderName(providerDisplayName: TextView?, loginViewModel: LoginViewModel) {
        if (providerDisplayName != null) {
            if (loginViewModel.supportsMultiVid()) {
                providerDisplayName.text = loginViewModel.providerName
                providerDisplayName.visibility = View.VISIBLE
            } else {
                providerDisplayName.visibility = View.GONE
            }
        }
    }

    private fun hideKeyboard(view: View) {
        ClientUtils.hideKeyboard(view)
    }

    /**
     * Covers only the four input controls; the progress layout is handled separately in
     * showProgressUI.
     */
    private fun setInputUIsVisibility(visibility: Int) {
        vh?.let {
            it.usernameView?.visibility = visibility
            it.passwordView?.visibility = visibility
            it.loginBtn?.visibility = visibility
            it.needHelpButton?.visibility = visibility
        }
    }

    /**
     * Prefills the username from the model. The previous action hides the keyboard and consumes
     * the event; every other action returns false, so the system handles it.
     */
    private fun setupUsernamePassword(vh: LoginViewHolder, loginActions: LoginActions, loginViewModel: LoginViewModel) {
        vh.usernameView?.setText(loginViewModel.getUsername())
        vh.usernameView?.hint = dictionary.resolveString(R.string.username_email)
        vh.usernameView?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
                ClientUtils.hideKeyboard(v)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        setupPassword(vh, loginActions)

        vh.loginBtn?.run {
            text = dictionary.resolveString(R.string.sign_in)
            setOnClickListener { v ->
                ClientUtils.hideKeyboard(v)
                // Reads both fields at click time, so it submits whatever is typed when the button
                // is pressed.
                loginActions.onAttemptLogin(vh.usernameView?.text.toString(), vh.passwordView?.text.toString())
            }
        }
    }

    private fun setupPassword(vh: LoginViewHolder, loginActions: LoginActions) {
        vh.passwordView?.run {
            hint = dictionary.resolveString(R.string.enter_password_caps)
            // Enter hides the keyboard; the login, unspecified and send actions attempt a login
            setOnEditorActionListener { v, actionId, event ->
                if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    ClientUtils.hideKeyboard(v)
                }
                // A hardware Enter usually arrives with action 0, which equals
                // IME_ACTION_UNSPECIFIED. In that case the keyboard is hidden and a login is
                // attempted in the same call.
                if (actionId != R.id.login_ime_action && actionId != EditorInfo.IME_ACTION_UNSPECIFIED && actionId != EditorInfo.IME_ACTION_SEND) {
                    return@setOnEditorActionListener false
                }
                loginActions.onAttemptLogin(vh.usernameView?.text.toString(), vh.passwordView?.text.toString())
                return@setOnEditorActionListener true
            }
            // Index 2 of the compound drawables is the right-hand one; it is hidden without
            // restarting any animation.
            compoundDrawables[Companion.DRAWABLE_RIGHT]?.setVisible(false, false)
            // Drops the inline error once focus leaves, so a stale error popup does not linger on
            // the field.
            setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    error = null
                }
            }
        }
    }

    /**
     * Skipped on Fire TV or for an empty message; requesting focus after setting the error makes
     * the error show on the field.
     */
    fun showPasswordErrorWithFocus(error: String) {
        if (vh?.passwordView != null && !AppManager.isFireTV() && StringUtils.isNotEmpty(error)) {
            vh?.passwordView?.error = error
            vh?.passwordView?.requestFocus()
        }
    }

    /**
     * post defers the change to the view's message queue. The holder is read again when it runs,
     * so a rebind in between affects the new button.
     */
    fun setCancelButtonEnabled(enable: Boolean) {
        vh?.let {
            it.cancelLoginBtn?.post {
                vh?.cancelLoginBtn?.isEnabled = enable
            }
        }
    }

    /**
     * Overwrites both fields, for example to prefill saved credentials.
     */
    fun setUsernameAndPassword(username: String, password: String) {
        vh?.usernameView?.setText(username)
        vh?.passwordView?.setText(password)
    }

    /**
     * Example: showProgressUI(true, true) shows the spinner and hides the four inputs, while
     * showProgressUI(true) leaves them visible but disabled. showProgressUI(false) always makes
     * them visible and enabled again.
     */
    fun showProgressUI(visible: Boolean, silentLogin: Boolean = false) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        if (silentLogin && visible) setInputUIsVisibility(View.GONE)
        if (!visible) setInputUIsVisibility(View.VISIBLE)
        vh?.let {
            vh?.progressLayout?.visibility = visibility
            vh?.usernameView?.run {
                isEnabled = !visible
                isFocusable = !visible
                isFocusableInTouchMode = !visible
            }
            vh?.passwordView?.run {
                isEnabled = !visible
                isFocusable = !visible
                isFocusableInTouchMode = !visible
            }
            vh?.loginBtn?.run {
                isEnabled = !visible
                isFocusable = !visible
            }

            vh?.needHelpButton?.run {
                isEnabled = !visible
                isFocusable = !visible
            }

            vh?.changeProviderBtn?.run {
                isEnabled = !visible
                isFocusable = !visible
            }

            vh?.operatorLayout?.run {
                // Even after progress ends, the operator row stays disabled while the operator
                // manager reports the operator as locked.
                val isOperatorSelectable = !visible && !AppManager.dependencies.operatorManager().isOperatorLocked()
                isEnabled = isOperatorSelectable
                isFocusable = isOperatorSelectable
            }

        }
    }

    /**
     * Focus moves to the field, then the keyboard is hidden, so the field is selected without the
     * soft keyboard appearing.
     */
    fun focusOnUsername() {
        vh?.usernameView?.run {
            requestFocus()
            hideKeyboard(this)
        }
    }

    fun focusOnPassword() {
        vh?.passwordView?.requestFocus()
    }

    /**
     * Clears only the inline error popups; the field contents are kept.
     */
    fun clearErrors() {
        vh?.usernameView?.error = null
        vh?.passwordView?.error = null
    }

    /** An authentication alert was dismissed: the password is cleared for another try. */
    fun onAuthErrorDismissed(type: ErrorType) = clearPasswordAndRequestFocus()

    /**
     * Focuses the username when it is empty, otherwise the password, then empties the password.
     * When there is no username view, nothing happens at all, not even clearing the password.
     */
    fun clearPasswordAndRequestFocus() {
        vh?.usernameView?.apply {
            val username = text?.toString()
            if (username.isNullOrEmpty()) {
                requestFocus()
            } else {
                vh?.passwordView?.requestFocus()
            }
            vh?.passwordView?.setText("")
        }
    }

    /**
     * Setting null text leaves the field empty.
     */
    fun clearPassword() {
        vh?.passwordView?.setText(null)
    }

    /**
     * Both errors are cleared first, so at most one inline error shows after each validation.
     */
    fun showUsernamePasswordValidationState(state: LoginViewModel.UsernamePasswordState) {
        // Clear current errors
        vh?.usernameView?.error = null
        vh?.passwordView?.error = null

        when (state) {
            LoginViewModel.UsernamePasswordState.EMPTY_USERNAME -> {
                vh?.usernameView?.requestFocus()
                vh?.usernameView?.error = dictionary.resolveString(R.string.username_empty)
            }
            LoginViewModel.UsernamePasswordState.EMPTY_PASSWORD -> {
                vh?.passwordView?.requestFocus()
                vh?.passwordView?.error = dictionary.resolveString(R.string.password_empty)
            }
            LoginViewModel.UsernamePasswordState.EMPTY_USERNAME_AND_PASSWORD -> {
                // When both fields are empty, a modal alert is used instead of an inline error;
                // dismissing it clears the password and moves focus.
                ErrorAlert.ErrorAlertBuilder(ErrorType.AUTHENTICATION_ERROR).apply {
                    titleId = R.string.username_and_password_empty
                    message = " "
                    positiveButtonTextId = R.string.sign_in_button
                    listener = ErrorAlert.ErrorListener { clearPasswordAndRequestFocus() }
                }.showAlert()
            }
            LoginViewModel.UsernamePasswordState.PASSWORD_TOO_SHORT -> {
                vh?.passwordView?.requestFocus()
                vh?.passwordView?.error = dictionary.resolveString(R.string.password_length)
            }
            else -> { /* ignored */
            }
        }
    }

    /**
     * The retry callback attempts a login again with whatever the fields hold when it is invoked.
     */
    fun showNoInternetSettingAlert() {
        NetworkAlerts.showNoInternetAlert(null, { attemptLoginFromInputs(this) }, null, R.string.settings, false, 53)
    }

    /**
     * Shown in the given activity; the message comes from the dictionary unchanged.
     */
    fun showForgotPasswordAlert(activity: Activity) {
        val messageWithURL = dictionary.resolveString(R.string.forgot_password_message_with_url)
        val alertBuilder = SimpleAlert.SimpleAlertBuilder().apply {
            titleId = R.string.forgot_password
            message = messageWithURL
        }
        alertBuilder.showAlertIn(activity)
    }

    /**
     * Updates only the label; whether the row can be selected is decided elsewhere.
     */
    fun updateOperator(operator: Operator) {
        vh?.selectedOperator?.apply { text = operator.operatorName }
    }

    companion object {
        /**
         * Dictionary keys for the change-provider button text: the first is used on Fire TV, the
         * second on other devices.
         */
        const val CHANGE_PROVIDER_BTN_TXT_KEY: String = "change_provider_txt"
        const val CHANGE_PROVIDER_BTN_MOB_TXT_KEY: String = "change_provider_mobile_txt"
        /**
         * Position of the right drawable in the left, top, right, bottom array returned by
         * compoundDrawables.
         */
        private const val DRAWABLE_RIGHT = 2

        /**
         * Lives in the companion yet reads the instance's private fields, which Kotlin allows; it
         * does nothing when the view was never bound.
         */
        private fun attemptLoginFromInputs(loginView: LoginView) {
            loginView.loginActions?.onAttemptLogin(loginView.vh?.usernameView?.text.toString(), loginView.vh?.passwordView?.text.toString())
        }

        /** A click on the learn-more link (SeriesOptionsClickListener kind 1) opens its URL, as the link's own listener does. */
        @JvmStatic
        fun onLinkClicked(loginActions: LoginActions, url: String, text: String, view: View?) = loginActions.onLearnMore(url, text)

        /** A click on the operator row (filter ClickActionListener kind 8) opens the operator list, as the row's own listener does. */
        @JvmStatic
        fun onOperatorLayoutClicked(loginActions: LoginActions, view: View?) = loginActions.onSelectOperator()

        /**
         * A focus change of the password field (FocusVisibilityListener kind 1): losing focus drops any
         * inline password error, as the field's own listener does.
         */
        @JvmStatic
        fun onPasswordFocusChanged(passwordView: EditText, view: View, hasFocus: Boolean) {
            // Gaining focus leaves any existing error in place; only losing focus clears it.
            if (!hasFocus) {
                passwordView.error = null
            }
        }
    }
}
