package app.eas

/**
 * Something that polls the emergency alert service on a period: [pollDelaySeconds] is the wait
 * before its next poll. eas.EasAlerts is one; app.dispatch4.ResultMapper kind 12 reads the delay
 * when it schedules the next poll.
 */
abstract class EasPollingScheduler {
    @JvmField
    var pollDelaySeconds: Int = 0
}
