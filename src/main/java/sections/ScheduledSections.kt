package sections

import com.symerex.client.connect.core.datasources.ContentData

/**
 * The scheduled list in two sections; RecordingUtils.flattenScheduledSections shows the secondary
 * items first, then the primary ones.
 */
class ScheduledSections(val primary: List<ContentData>, val secondary: List<ContentData>)
