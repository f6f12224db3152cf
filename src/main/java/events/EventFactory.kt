package events

/**
 * The answer a notice dialog sends when its button is pressed: when it was pressed.
 * core.profile.CallbackAdapter's button arm (through [EventFactory]) is its only user.
 */
class NoticeEvent(val timeMillis: Long)

/** Makes the [NoticeEvent] of a button press now. */
object EventFactory {
    @JvmStatic
    fun create(): NoticeEvent = NoticeEvent(System.currentTimeMillis())
}
