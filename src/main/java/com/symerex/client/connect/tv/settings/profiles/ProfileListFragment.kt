package com.symerex.client.connect.tv.settings.profiles

import alert.ClickDispatcher
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.R
import com.symerex.client.connect.tv.TvControllerFragment

/**
 * The TV profiles settings screen: one row per profile of the account (its details button opens
 * the profile, [ProfileDetailsPresenter]) and an add button that opens an empty profile
 * (alert.ClickDispatcher kind 15).
 */
open class ProfileListFragment : PlaybackBaseFragment() {

    /** The TV main screen this list is shown in, whose navigator opens the details. */
    val profilesHost: TvControllerFragment?
        get() = activity?.supportFragmentManager?.fragments?.filterIsInstance<TvControllerFragment>()?.firstOrNull()

    /** What a row's details button navigates with. */
    val browseController: BrowseController?
        get() = uiInterface ?: profilesHost?.navigator

    override fun getTitle(): String = "Profiles"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_tv_profile_list, container, false)
        val rows = v.findViewById<LinearLayout>(R.id.profile_list_rows)
        for (profile in AppManager.dependencies.getProfileManager().loadedProfiles.filterNotNull()) {
            val presenter = ProfileDetailsPresenter(this, inflater, rows)
            presenter.bind(profile)
            rows.addView(presenter.binding.root)
        }
        v.findViewById<View>(R.id.profile_list_add).setOnClickListener(ClickDispatcher(this, 15))
        return v
    }

    /** What a picked profile does (ClickActionListener kind 8 creates it on first use). */
    @JvmField
    var profileActions: profiles.ProfileActions? = null

    val profileManager: com.symerex.client.connect.core.login.ProfileManager
        get() = AppManager.dependencies.getProfileManager()
}
