package app.profile

import android.widget.TextView
import app.ui.handlers.OptionClickListener
import com.symerex.client.connect.mobile.profile.ProfileActivity
import com.symerex.client.rest.data.Profile

/**
 * A profile tile of the phone's profile picker ([ProfileActivity]): the profile's name; a tap
 * switches the account to that profile (OptionClickListener KIND_PROFILE).
 */
class ProfileListPresenter(val activity: ProfileActivity) {

    fun bind(view: TextView, profile: Profile) {
        view.text = profile.user_nick_name ?: profile.profile_id
        view.setOnClickListener(OptionClickListener(OptionClickListener.KIND_PROFILE, this, profile))
    }
}
