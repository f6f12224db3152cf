package confirm

import alert.AlertDialogBase
import android.content.DialogInterface
import io.reactivex.rxjava3.functions.Action

/** The buttons of a confirmation: the positive one runs [confirm], any other runs [cancel]. */
class ConfirmClickListener(kind: Int, private val confirm: Action, private val cancel: Action) : AlertDialogBase.ButtonListener {
    override fun onButtonClick(which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) confirm.run() else cancel.run()
    }
}
