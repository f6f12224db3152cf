package app.content

import com.symerex.client.connect.core.datasources.ContentData

/** A screen that opens the details of a content its rows show (the TV home, PcdTvFragment). */
interface ContentDetailListener {

    /** Opens the details page of [contentData]; [source] names the row it was picked from. */
    fun openContentDetail(contentData: ContentData?, source: String?)
}
