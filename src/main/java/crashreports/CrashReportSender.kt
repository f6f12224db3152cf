package crashreports

import java.io.File

/**
 * Sends the finalized crash reports of past sessions; once a report is queued for sending its
 * stored copy in [reportStore] is deleted, and a report that failed to queue stays stored so that
 * it can be sent again. app.di.ActionDispatcher's else arm (the send's result) is its only user.
 */
class CrashReportSender(val reportStore: ReportStore) {

    /** The finalized reports waiting to be sent: one file per session, named by its id, in [directory]. */
    class ReportStore(val directory: File) {
        fun deleteFinalizedReport(sessionId: String) {
            File(directory, sessionId).delete()
        }
    }
}
