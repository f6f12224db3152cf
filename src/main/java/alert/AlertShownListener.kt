/*
 * Callback receiving each alert dialog once AlertShowListener displays it.
 */
package alert

import android.app.AlertDialog

interface AlertShownListener {

    fun alertShown(dialog: AlertDialog)
}
