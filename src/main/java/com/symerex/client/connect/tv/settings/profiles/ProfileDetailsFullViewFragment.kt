package com.symerex.client.connect.tv.settings.profiles

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import alert.SimpleAlert
import app.lineup.ForwardingCallback
import app.screens.PlaybackBaseFragment
import com.google.gson.Gson
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.tv.R
import com.symerex.client.rest.data.AddProfilePostData
import com.symerex.client.rest.data.Profile
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable

/**
 * The TV profile details screen: the profile passed as Gson JSON under "selected profile" (none:
 * a new profile), with its name in [binding]'s input field. Save sends the name (ProfileManager.updateProfile, or
 * addProfile for a new one), Remove deletes a profile that is not the admin's (removeProfile); once done the screen
 * goes back to the list, which shows the reloaded profiles.
 */
class ProfileDetailsFullViewFragment : PlaybackBaseFragment() {

    /** The screen's views. */
    class Binding(val root: View, val title: TextView, val inputField: EditText)

    lateinit var binding: Binding

    /** The profile shown; null for a new one. */
    val profile: Profile? by lazy {
        arguments?.getString("selected profile")?.let { Gson().fromJson(it, Profile::class.java) }
    }

    override fun getTitle(): String = "Profile Details"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_tv_profile_details, container, false)
        binding = Binding(v, v.findViewById(R.id.profile_details_title), v.findViewById(R.id.profile_details_name))
        val shown = profile
        binding.title.setText(if (shown == null) R.string.profile_details_new else R.string.profile_details_edit)
        binding.inputField.setText(shown?.user_nick_name.orEmpty())
        val profileManager = AppManager.dependencies.getProfileManager()
        v.findViewById<View>(R.id.profile_details_save).setOnClickListener {
            val name = binding.inputField.text.toString()
            close(if (shown == null) profileManager.addProfile(AddProfilePostData(name)).ignoreElement()
                else profileManager.updateProfile(shown.apply { user_nick_name = name }).ignoreElement())
        }
        val remove = v.findViewById<View>(R.id.profile_details_remove)
        remove.visibility = if (shown == null || shown.is_admin_profile.toBoolean()) View.GONE else View.VISIBLE
        remove.setOnClickListener { close(profileManager.removeProfile(shown!!.profile_id)) }
        return v
    }

    /** Back to the list once [done], unless the screen has gone already; a failure shows the error, whose button clears the name (ForwardingCallback). */
    private fun close(done: Completable) {
        done.observeOn(AndroidSchedulers.mainThread()).subscribe({ if (view != null) uiInterface?.goBack(true) }, {
            if (view != null) SimpleAlert.SimpleAlertBuilder().run {
                titleId = R.string.error_generic_title
                messageId = R.string.error_generic_message
                buttonListener = ForwardingCallback(this@ProfileDetailsFullViewFragment, 0)
                showAlertIn(activity)
            }
        })
    }
}
