package com.symerex.client.connect.tv.settings.profiles

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.screens.PlaybackBaseFragment
import com.google.gson.Gson
import com.symerex.client.connect.tv.R
import com.symerex.client.rest.data.Profile

/**
 * The TV profile details screen: the profile passed as Gson JSON under "selected profile" (none:
 * a new profile), with its name in [binding]'s input field.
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
        return v
    }
}
