package com.symerex.client.connect.tv.settings.profiles

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.tv.R
import profile.ProfileFragment

/**
 * The TV screen that explains profiles before the admin profile gets its name and picture (the settings' Profile
 * entry while either is missing); its button goes on to the profile screen in its place.
 */
class ProfileUserEducationFragment : PlaybackBaseFragment() {

    override fun getTitle(): String = "Profile Setup"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_tv_profile_education, container, false)
        v.findViewById<TextView>(R.id.profile_education_text).setText(R.string.profile_education_text)
        v.findViewById<View>(R.id.profile_education_continue).setOnClickListener { uiInterface?.showFragment(ProfileFragment(), false) }
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.profile_education_continue).requestFocus()
    }
}
