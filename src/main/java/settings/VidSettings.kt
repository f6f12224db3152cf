package settings

import com.symerex.client.connect.core.util.VidManager

/**
 * The VID (video operator) selection as the settings screens read it: the name of the VID the
 * user picked, kept by [VidManager] in the app preferences.
 */
object VidSettings {

    @JvmStatic
    fun getInstance(): VidSettings = this

    /** The display name of the picked VID, or null while none is picked. */
    @JvmStatic
    fun getSelectedVidName(): String? = VidManager.getInstance().getSelectedVid()?.display_name
}
