/*
 * Login-status callback that ignores the status and shows the UI by casting the presenter's
 * fragment interface to UiFlowNavigator.
 */
package com.symerex.client.connect.tv.menu

import app.animation.UiFlowNavigator
import app.tv.mainmenu.MenuTabRowPresenter
import com.symerex.client.connect.core.login.LoginStatus

class StartLoginHandler(private val presenter: MenuTabRowPresenter) : (LoginStatus) -> Unit {
    override fun invoke(loginStatus: LoginStatus) {
        (presenter.uiFragmentInterface as UiFlowNavigator).showUI()
    }
}
