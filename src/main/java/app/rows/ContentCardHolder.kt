package app.rows

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.images.ImageSize

/**
 * The views of a content row card (phone episode rows): what a card binder fills from the
 * content. Views a row layout lacks are null.
 */
interface ContentCardHolder {
    fun poster(): ImageView?
    fun title(): TextView
    fun subtitle(): TextView?
    fun badge(): TextView?
    fun container(): ViewGroup?
    fun contentArea(): View?
    fun description(): TextView?
    fun icon(): ImageView?
    fun detail(): TextView?
    fun rating(): TextView?
    fun duration(): TextView?
    fun progress(): ProgressBar?

    /** The size the poster image is requested in, or null without a poster. */
    fun posterSize(): ImageSize?
}
