package epg

import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.connect.core.ui.LocalizedTextView

/**
 * The views of the TV settings screen (layout fragment_settings), as SettingsFragment finds them
 * when it inflates the layout; [root] is the scroll view that holds them.
 */
class SettingsBinding(
    @JvmField val root: ScrollView,
    @JvmField val logoutDivider: View,
    @JvmField val parentalControlsDivider: View,
    @JvmField val profileSettingDivider: View,
    @JvmField val deviceSettingsDivider: View,
    @JvmField val deviceSettings: AnimatedTextView,
    @JvmField val manageRecordings: AnimatedTextView,
    @JvmField val preferredAppsSetting: AnimatedTextView,
    @JvmField val preferredAppsDivider: View,
    @JvmField val manageAccount: AnimatedTextView,
    @JvmField val legal: AnimatedTextView,
    @JvmField val parentalControls: AnimatedTextView,
    @JvmField val help: AnimatedTextView,
    @JvmField val helpDivider: View,
    @JvmField val profileSetting: AnimatedTextView,
    @JvmField val logout: AnimatedTextView,
    @JvmField val settingsTitle: LocalizedTextView,
    @JvmField val manageRemotes: AnimatedTextView,
    @JvmField val settingsScrollView: ScrollView,
    @JvmField val settingsSubtitle: LocalizedTextView,
    @JvmField val manageRemotesDivider: View,
    @JvmField val profileMenuSection: LinearLayout,
    @JvmField val profileMenuDivider: View
)
