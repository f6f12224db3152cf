package mapping

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.rest.data.Recording
import io.reactivex.rxjava3.functions.Function

/**
 * Turns a recording loaded again into the content its screen shows (kind 6: the TV movie
 * recording details screen), as a recording's content without its program.
 */
class ContentMapper(val kind: Int) : Function<Recording, ContentData> {

    override fun apply(recording: Recording): ContentData = ContentDataMapper.fromRecording(recording, null, false)
}
