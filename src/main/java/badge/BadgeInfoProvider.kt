package badge

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingStatusResolver
import app.content3.RecentsRepository

/**
 * Extracts and computes badge information from content data sources.
 *
 * This class is responsible for interpreting various data fields from [ContentData]
 * objects and converting them into normalized badge information ([BadgeInfo]) that
 * the UI layer can use to display status badges and progress indicators.
 *
 * This acts as the business logic layer between the raw content data and the UI,
 * handling logic like the NEW flag and recording status determination.
 *
 * The computed badge information is then used by the UI components (BadgeView) to
 * display appropriate badges (NEW, WATCHED, RECORDING, etc.) and progress bars.
 */
class BadgeInfoProvider
{
    val recents: RecentsRepository
    private val recordingManager: RecordingManager

    init
    {
        val recentsModel = AppManager.dependencies.getProfileRepository()
        val recordingMan = AppManager.dependencies.getRecordingManager()

        // Both managers must exist when this is constructed; a null from AppManager throws here.
        recents = recentsModel!!
        recordingManager = recordingMan!!
    }

    companion object
    {
        @JvmStatic
        fun applyNewFlag(badgeInfo: BadgeInfo, data: ContentData?)
        {
            // Programs and individual recordings are new when their program data is not a repeat.
            // Other content is new when any airing is not a repeat. Movies and null content are
            // never new.
            badgeInfo.isNew = if (data != null && (data.type == ContentData.Type.PROGRAM || data.type == ContentData.Type.INDIVIDUAL_RECORDING)) {
                data.programData != null && !data.programData!!.is_repeat && data.contentType != ContentData.ContentType.MOVIE
            } else if (data != null && data.getAirings() != null) {
                var isNew = false
                for (airing in data.getAirings()!!) {
                    if (airing.programData != null && !airing.programData!!.is_repeat) {
                        isNew = true
                        break
                    }
                }
                isNew && data.contentType != ContentData.ContentType.MOVIE
            } else {
                false
            }
        }
    }


    /**
     * Applies recording information to badge status
     * Delegates to [RecordingStatusResolver] for the actual computation
     */
    fun applyRecordingInfo(badgeInfo: BadgeInfo, data: ContentData)
    {
        // A hidden status blanks the recording badge. The start time is copied only for scheduled
        // recordings, so scheduledDate otherwise stays 0.
        val status = RecordingStatusResolver(data, recordingManager).resolve()
        if (status != null) {
            badgeInfo.recordingStatus = if (status.hidden) "" else status.state
            if (status.state.equals("scheduled")) {
                badgeInfo.scheduledDate = status.startTime
            }
        }
    }


}
