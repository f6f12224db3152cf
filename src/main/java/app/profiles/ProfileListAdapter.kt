package app.profiles

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.symerex.client.rest.data.Profile

/**
 * The drawer's profile list: one row per profile, showing its nickname. Positions match
 * [profiles], so a click at position i is profiles[i].
 */
class ProfileListAdapter(private val context: Context, private val profiles: List<Profile>) : BaseAdapter() {

    override fun getCount(): Int = profiles.size

    override fun getItem(position: Int): Profile = profiles[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView
            ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)
        view.findViewById<TextView>(android.R.id.text1).text = profiles[position].user_nick_name
        return view
    }
}
