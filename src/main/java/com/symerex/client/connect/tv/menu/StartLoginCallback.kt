/*
 * Ignores the delivered LoginStatus and tells the presenter's view, cast to TvScreen, that login
 * finished.
 */
package com.symerex.client.connect.tv.menu

import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.tv.TvScreen

class StartLoginCallback(private val presenter: MenuTabRowPresenter) : (LoginStatus) -> Unit {
    override fun invoke(value: LoginStatus) {
        (presenter.view as TvScreen).onLoginFinished()
    }
}
