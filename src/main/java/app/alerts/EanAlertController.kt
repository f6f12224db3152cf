package app.alerts

/**
 * State shared by the EAN (emergency alert) screens: the alert's "tune now" button sets
 * [forceTuned] before it posts the tune to [tuner], and the TV main screen clears it with the next
 * key, so a force tune lasts until the user acts.
 */
object EanAlertController {

    /** True from the alert's forced tune until the TV main screen handles the next key. */
    @JvmField
    var forceTuned = false

    /** What the alert's forced tune is posted to, with the alert's channel. */
    @JvmField
    var tuner: Any? = null
}
