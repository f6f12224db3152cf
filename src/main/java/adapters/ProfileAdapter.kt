package adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.profile.ProfileAvatarManager
import com.symerex.client.connect.mobile.R
import com.symerex.client.connect.mobile.profile.ProfileActivity
import com.symerex.client.rest.data.Profile

/**
 * The profiles of the phone's "select profile" screen ([ProfileActivity]): each one's avatar (round)
 * and nick name. A tap switches to that profile through the screen; while a switch runs the screen
 * makes the rows unclickable.
 */
class ProfileAdapter : RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder>() {

    /** The profiles shown, in order; null shows none. Set before the adapter is attached. */
    var contentList: List<Profile>? = null

    /** The screen the profiles are picked on. */
    var context: Activity? = null

    class ProfileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: SimpleDraweeView = view.findViewById(R.id.profile_avatar)
        val name: TextView = view.findViewById(R.id.profile_name)
    }

    override fun getItemCount(): Int = contentList?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileViewHolder =
        ProfileViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_profile, parent, false))

    override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
        val profile = contentList!![position]
        holder.name.text = profile.user_nick_name
        holder.itemView.contentDescription = profile.user_nick_name
        ProfileAvatarManager.loadAvatar(profile, holder.avatar, true, null)
        holder.itemView.setOnClickListener {
            val id = profile.profile_id
            val screen = context
            if (id != null && screen is ProfileActivity) {
                screen.switchProfile(id)
            }
        }
    }
}
