package account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.core.AppManager

/**
 * The TV account screen (from settings, or a deep link while signed in): the signed-in profile's
 * e-mail and account id.
 */
class AccountFragment : PlaybackBaseFragment() {

    override fun getTitle(): String = "Account"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val profileManager = AppManager.dependencies.getProfileManager()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        val email = TextView(context)
        email.text = profileManager.activeProfileEmail
        root.addView(email)
        val accountId = TextView(context)
        accountId.text = profileManager.activeProfileAccountId
        // Focusable, so the remote can land on the screen and back leaves it.
        accountId.isFocusable = true
        root.addView(accountId)
        return root
    }
}
