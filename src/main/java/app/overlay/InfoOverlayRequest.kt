package app.overlay

import android.app.Activity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import app.guide.AppUtils
import app.series.RecordingAwareEpisodeSource
import app.ui.util.BaseDialog
import com.symerex.client.connect.core.ui.ContentLabels

/**
 * The info overlay of an item a user shares, in the layout InfoOverlayManager.showInfoOverlay
 * uses: the title and artwork of the item of [source]. [fromPlayer] tells that the player opened
 * it, which the screen tracking names.
 */
class InfoOverlayRequest(activity: Activity?, val source: RecordingAwareEpisodeSource, val fromPlayer: Boolean) : BaseDialog(activity) {
    init {
        val content = source.content
        val root = LayoutInflater.from(context).inflate(2131624014, null, false)
        root.findViewById<TextView>(2131427656)?.text = content.title ?: content.name
        root.findViewById<ImageView>(2131428059)?.let { ContentLabels.bindImage(content, it) }
        setContentView(root)
        AppUtils.trackScreen(if (fromPlayer) "Info Overlay (Player)" else "Info Overlay")
    }
}
