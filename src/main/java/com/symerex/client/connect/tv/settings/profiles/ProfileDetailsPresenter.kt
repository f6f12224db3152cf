package com.symerex.client.connect.tv.settings.profiles

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.handlers.OptionClickListener
import com.symerex.client.connect.tv.R
import com.symerex.client.rest.data.Profile

/**
 * One row of the TV profile list: the profile's name and a details button that opens the
 * profile's details screen through the [host] list's browse controller (OptionClickListener kind 5).
 */
class ProfileDetailsPresenter(val host: ProfileListFragment?, inflater: LayoutInflater, parent: ViewGroup) {

    /** The row's views. */
    class Binding(val root: View, val nameView: TextView, val actionButton: View)

    val binding: Binding

    init {
        val v = inflater.inflate(R.layout.item_tv_profile_row, parent, false)
        binding = Binding(v, v.findViewById(R.id.profile_row_name), v.findViewById(R.id.profile_row_details))
    }

    fun bind(profile: Profile) {
        binding.nameView.text = profile.user_nick_name ?: profile.profile_id
        binding.actionButton.setOnClickListener(OptionClickListener(5, this, profile))
    }
}
