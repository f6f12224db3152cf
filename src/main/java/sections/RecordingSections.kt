package sections

import com.symerex.client.connect.core.datasources.ContentData

/**
 * The recorded list in two sections: primary items, then secondary ones
 * (RecordingUtils.flattenRecordingSections joins them in that order).
 */
class RecordingSections(val primary: List<ContentData>, val secondary: List<ContentData>)
