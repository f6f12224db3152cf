package app.settings

import android.content.Context
import com.symerex.client.connect.core.util.AppPreferences

/**
 * The app's settings as the graph provides them: the application context and the app's
 * preferences they are kept in. app.provider.TaskDispatcher kind 5 (the graph's provider of it)
 * is its only user.
 */
class SettingsStore(val context: Context, val preferences: AppPreferences)
