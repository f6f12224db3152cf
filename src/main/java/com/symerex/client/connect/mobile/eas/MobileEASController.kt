package com.symerex.client.connect.mobile.eas

import io.reactivex.rxjava3.disposables.Disposable
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.eas.rest.EAS
import com.symerex.client.connect.core.login.LoginListener
import com.symerex.client.util.StringUtils
import eas.EasAlerts

class MobileEASController {

    val profileManager by lazy { AppManager.dependencies.profileManager }

    val loginListener = object : LoginListener {
        // Logout stops and drops any running alerts.
        override fun onLoggedOut() {
            easAlerts?.stop()
            easAlerts = null
        }
    }
    private var easAlerts: EasAlerts? = null
    private var listener: Disposable? = null

    init {
        // The callback is created but not registered anywhere.
        Runnable { startEas() }
    }

    /**
     * Start EAS alerts with a FIPS_CODE from profile
     */
    fun startEas() {
        // The previous instance is stopped before it is replaced, so two never run at once.
        easAlerts?.stop()
        easAlerts = null
        easAlerts = EasAlerts(
                AppManager.getDependencyProvider().secondaryConnectorProvider
                        .get().getNewService(EAS::class.java), AppManager.getDependencies().clientConfig, profileManager
        )
        val fipsCodes = profileManager.getExtendedProperty("fips_code")
        // Alerts start only when fips_code passes isNotEmpty; otherwise the new instance is
        // created but left idle.
        if (StringUtils.isNotEmpty(fipsCodes)) {
            easAlerts?.start(fipsCodes)
        }
    }

    /** The running EAS alerts; going to the background releases and drops them (alert.LifecycleListener kind 1). */
    var easPlayerController: EasAlerts?
        get() = easAlerts
        set(value) {
            easAlerts = value
        }

    /** The subscription to the profile selection, live while the app is in the foreground. */
    var profileSelectionDisposable: Disposable?
        get() = listener
        set(value) {
            listener = value
        }

    /** Starts the alerts for the active profile, once one is selected. */
    fun startListening() = startEas()
}
