package app.rows

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.images.ImageSize

/**
 * The views of a series row card (phone series and recording rows): what a card binder fills from
 * the series. Views a row layout lacks are null.
 */
interface SeriesRowViewHolderApi {
    fun poster(): ImageView?
    fun title(): TextView
    fun subtitle(): TextView?
    fun badge(): TextView?
    fun contentArea(): View?
    fun body(): TextView?
    fun icon(): ImageView?
    fun rating(): TextView?
    fun time(): TextView?

    /** The size the poster image is requested in, or null without a poster. */
    fun posterSize(): ImageSize?
    fun thumbnail(): ImageView?

    /** The size the thumbnail image is requested in. */
    fun thumbnailSize(): ImageSize
}
