package app.media

import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * The closed-caption choice shared by the player screens: the caption options of the content
 * (index 0 is "off"), the one selected, whether captions are on, and a stream of on/off changes.
 */
object CaptionState {

    @JvmField
    var captionsEnabled = false

    @JvmField
    var selectedCaption: String? = null

    @JvmField
    val captionOptions: MutableList<String> = ArrayList()

    @JvmField
    val captionChanges: PublishSubject<Boolean> = PublishSubject.create()

    @JvmStatic
    val instance: CaptionState
        get() = this

    /** True when there are at least two captions to choose from besides "off". */
    @JvmStatic
    val multipleCaptions: Boolean
        get() = captionOptions.size > 2
}
