/*
 * Gives fragments do-nothing defaults for key, alert, back, refresh and lifecycle hooks, so a
 * subclass overrides only the hooks it handles.
 */
package com.symerex.client.connect.core

import android.content.Intent
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import alert.AlertDialogBase

open class BaseFragment : Fragment() {

    /**
     * Like every Boolean hook here, this returns false unless a subclass overrides it.
     */
    open fun onKeyDown(event: KeyEvent): Boolean {
        // override this
        return false
    }

    open fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // override this
        return false
    }

    open fun onAlert(alert: AlertDialogBase): Boolean {
        // override this
        return false
    }

    open fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        // override this
        return false
    }

    open fun onKeyMultiple(keyCode: Int, event: KeyEvent): Boolean {
        // override this
        return false
    }

    open fun onRefreshAction(intent: Intent) {
        // override this
    }

    open fun onPrepare() {
        // override this
    }

    /**
     * Returns false unless overridden, as the key and alert hooks do.
     */
    open fun onBackPressed(): Boolean {
        // override this
        return false
    }

    open fun onRelease() {
        // override this
    }

    open fun onEnter() {
        // override this
    }
}
