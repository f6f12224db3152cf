package app.epg

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.symerex.client.connect.tv.R

/**
 * The views of the TV multiview screen (layout fragment_multiview), as MultiViewFragment finds
 * them: the four channel tiles, each bound by [EpgScreenBinding], and the tutorial overlay.
 */
class MultiviewBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val channel1: EpgScreenBinding,
    @JvmField val channel2: EpgScreenBinding,
    @JvmField val channel3: EpgScreenBinding,
    @JvmField val channel4: EpgScreenBinding,
    @JvmField val mvTutorialOverlay: ImageView
) {
    companion object {
        /** Throws NullPointerException naming the first required view that is missing. */
        @JvmStatic
        fun bind(view: View): MultiviewBinding {
            fun <T : View> find(id: Int): T =
                view.findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            val channel1 = EpgScreenBinding.bind(find(R.id.channel1))
            val channel2 = EpgScreenBinding.bind(find(R.id.channel2))
            val channel3 = EpgScreenBinding.bind(find(R.id.channel3))
            val channel4 = EpgScreenBinding.bind(find(R.id.channel4))
            val overlay: ImageView = find(R.id.mv_tutorial_overlay)
            return MultiviewBinding(view as ConstraintLayout, channel1, channel2, channel3, channel4, overlay)
        }
    }
}
