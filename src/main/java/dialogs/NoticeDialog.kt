package dialogs

import androidx.fragment.app.DialogFragment
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * A notice the user acknowledges with a button; each press goes out on [resultSubject] to whoever
 * waits for the answer. core.profile.CallbackAdapter's button arm (kinds other than 14) is its
 * only user.
 */
open class NoticeDialog : DialogFragment() {

    /** The answers of the dialog, one event per button press. */
    val resultSubject: PublishSubject<Any> = PublishSubject.create()
}
