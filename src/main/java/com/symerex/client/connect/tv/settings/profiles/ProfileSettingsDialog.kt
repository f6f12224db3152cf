package com.symerex.client.connect.tv.settings.profiles

import android.app.Dialog
import android.os.Bundle
import android.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The TV "who is watching" dialog of the sign-in sequence: it lists the account's profiles, makes
 * the one picked the active profile and then tells [loginController]. It cannot be cancelled:
 * the sequence goes on only once a profile is chosen.
 */
class ProfileSettingsDialog : DialogFragment() {

    /** Told once the picked profile is active. */
    var loginController: ProfileSelectionEvents.ProfileSelectionListener? = null

    /** The switch under way: it runs on when the list's pick has closed the dialog (an AlertDialog's list closes it on a pick). */
    private var switching: Disposable? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        val profiles = AppManager.dependencies.getProfileManager().loadedProfiles.filterNotNull()
        val names = profiles.map { it.user_nick_name ?: it.profile_id ?: "" }.toTypedArray()
        return AlertDialog.Builder(requireContext())
            .setTitle(com.symerex.client.connect.tv.R.string.who_is_watching)
            .setItems(names) { _, which -> select(profiles[which].profile_id) }
            .create()
    }

    private fun select(profileId: String?) {
        switching?.dispose()
        switching = AppManager.dependencies.getProfileManager().switchActiveProfileSingle(profileId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissAllowingStateLoss()
                loginController?.onProfileSelected()
            }, { error ->
                AppLogger.getInstance().error("ProfileSettingsDialog", "Profile switch failed: $error")
            })
    }
}
