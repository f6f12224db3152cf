package com.symerex.client.connect.core.util

import alert.AlertDialogBase
import alert.SimpleAlert
import android.content.Context
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.datasources.ContentData

/** The messages shown when the account may not do a recording action. */
object RestrictionDialogs {

    /** The user's subscription does not cover recording [contentData]; [listener] hears the close. */
    @JvmStatic
    fun showNotEntitled(contentData: ContentData, context: Context, listener: AlertDialogBase.ButtonListener) {
        val builder = SimpleAlert.SimpleAlertBuilder()
        builder.setTitle(R.string.recording_not_entitled_title)
        builder.setMessage(context.getString(R.string.recording_not_entitled_message, contentData.title.orEmpty()))
        builder.setButtonListener(listener)
        builder.setCancelListener { listener.onButtonClick(android.content.DialogInterface.BUTTON_NEGATIVE) }
        builder.showAlert()
    }

    /** Recording actions are restricted for this account (FeatureFlags.isActionRestricted). */
    @JvmStatic
    fun showRestrictedMessage() {
        val builder = SimpleAlert.SimpleAlertBuilder()
        builder.setTitle(R.string.recording_not_entitled_title)
        builder.messageId = R.string.recording_restricted_message
        builder.showAlert()
    }
}
