package app.series

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.parental.ParentalControls
import io.reactivex.rxjava3.core.Single

/**
 * Loads the content a movie details page plays. Its only user is app.moviedetails2.TaskSupplier
 * kind 0 (nothing creates that kind in the tree).
 */
class MobiMediaSession {
    /** The content as it plays now: a channel resolves to its current program, other content comes as is. */
    fun loadContent(content: ContentData?): Single<ContentData> {
        return ParentalControls.loadContentSingle(requireNotNull(content) { "No movie loaded" })
    }
}
