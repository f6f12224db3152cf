package com.symerex.client.connect.mobile.login

/** Told which row of the operator picker (app.login.operator.OperatorDialog) was chosen. */
interface OperatorSelectedListener {

    /** [position] indexes the picker's list, OperatorManager.availableOperators. */
    fun onOperatorSelected(position: Int)
}
