package com.symerex.client.connect.tv.settings.profiles

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.TvControllerFragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The TV profile menu: the account's profiles, one entry each; choosing one makes it the active
 * profile. Settings embeds it ([embedded], no title of its own) when the account has two or more
 * profiles; with [showActiveProfile] the active one is marked.
 */
class ProfileMenuFragment : Fragment() {

    var embedded = false
    var uiFragmentInterface: BrowseController? = null
    var uiActionHandler: TvControllerFragment? = null
    /** Opened from settings: a switch then leaves the user on settings rather than going back. */
    var openedFromSettings = false
    var showActiveProfile = false

    private var list: LinearLayout? = null
    private var switching: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = LinearLayout(inflater.context)
        root.orientation = LinearLayout.VERTICAL
        list = root
        refresh()
        return root
    }

    /** Lists the profiles again (e.g. after one was added, renamed or switched to). */
    fun refresh() {
        val root = list ?: return
        root.removeAllViews()
        val context = root.context
        if (!embedded) {
            val title = TextView(context)
            title.setText(com.symerex.client.connect.tv.R.string.who_is_watching)
            root.addView(title)
        }
        val profileManager = AppManager.dependencies.getProfileManager()
        val activeId = profileManager.getActiveProfile()?.profile_id
        for (profile in profileManager.loadedProfiles.filterNotNull()) {
            val entry = TextView(context)
            val name = profile.user_nick_name ?: profile.profile_id ?: ""
            entry.text = if (showActiveProfile && profile.profile_id == activeId) "$name *" else name
            entry.isFocusable = true
            entry.setOnClickListener { select(profile.profile_id) }
            root.addView(entry)
        }
    }

    private fun select(profileId: String?) {
        switching?.dispose()
        switching = AppManager.dependencies.getProfileManager().switchActiveProfileSingle(profileId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                refresh()
                if (!openedFromSettings) {
                    uiFragmentInterface?.goBack(false)
                }
            }, { error ->
                AppLogger.getInstance().error("ProfileMenuFragment", "Profile switch failed: $error")
            })
    }

    override fun onDestroyView() {
        switching?.dispose()
        list = null
        super.onDestroyView()
    }
}
