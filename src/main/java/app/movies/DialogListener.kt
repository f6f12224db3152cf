package app.movies

import android.content.DialogInterface

/**
 * Closes the TV movie recording details screen when its "recording not found" alert goes away:
 * there is nothing left to show.
 */
class DialogListener(val fragment: MovieRecordingDetailsFragment) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        fragment.uiInterface?.popScreen(true)
    }
}
