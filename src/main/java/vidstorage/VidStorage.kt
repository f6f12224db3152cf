package vidstorage

import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.VidManager

/**
 * The graph's holder of the VID selection (app/epg/GalmetiaManager builds it in its default
 * mode): the VidManager that answers the selected VID and the preferences that keep it.
 */
class VidStorage(val vidManager: VidManager, val preferences: AppPreferences)
