/*
 * A single focus listener serves two owners, and kind picks which one. Kind 0 stores the newly
 * focused key on a PinKeypadBinder. Any other kind casts the owner to a
 * TrackAdapter.TrackViewHolder and marks its track view activated while focused.
 */
package com.symerex.client.connect.tv.settings.parental

import android.view.View
import tracks.TrackAdapter

class KeyFocusChangeListener (
    val owner: Any,
    val kind: Int
    ) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                val kp = owner as PinKeypadBinder
                if (hasFocus) {
                    // Only gaining focus is recorded, so losing focus keeps the last key for
                    // TVCustomPinEditTextView.lastFocusedKey.
                    kp.lastFocusedKey = view
                }
            }

            else -> {
                val handler = owner as TrackAdapter.TrackViewHolder
                handler.trackView.setActivated(hasFocus)
            }
        }
    }
}
