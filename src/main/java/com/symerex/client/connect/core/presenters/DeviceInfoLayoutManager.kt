/*
 * Keeps one device-info row in a RecyclerView styled as focused. When r0 runs, it finds the row
 * root inside the focused view or the child. It then restyles the previously remembered row as
 * unfocused, styles the new one as focused and remembers it in focusedView. applyRowTextStyle is
 * the shared styling routine and can be called on any row root.
 */
package com.symerex.client.connect.core.presenters

import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.symerex.client.connect.tv.R
import deviceinfo.DeviceInfoViewHolder

class DeviceInfoLayoutManager(orientation: Int) : LinearLayoutManager(orientation) {

    var focusedView: View? = null

    override fun r0(
        parent: RecyclerView,
        state: RecyclerView.State,
        child: View,
        focused: View?
    ): Boolean {
        // A view without rv_row_device_root is not a device-info row and goes to q0 unchanged. A
        // found row is handled here, and the method reports that by returning true.
        val target = (focused ?: child).findViewById<View>(R.id.rv_row_device_root)
        return if (target != null) {
            // The old row is unstyled before the new one is styled, so when both are the same view
            // it ends up focused.
            focusedView?.let { applyRowTextStyle(it, false) }

            applyRowTextStyle(target, focused = true)
            focusedView = target

            F0(RecyclerView.LayoutManager.N(target))

            true
        } else {
            q0(parent, child, focused)
        }
    }

    companion object {
        @JvmStatic
        fun applyRowTextStyle(root: View, focused: Boolean) {
            val holder = DeviceInfoViewHolder(root)
            val res = root.context.resources

            // getDimension returns pixels, so sizes are set with COMPLEX_UNIT_PX to avoid scaling
            // them a second time.
            val nameSize = res.getDimension(
                if (focused) R.dimen.device_info_item_font_size_focused else R.dimen.device_info_item_font_size
            )
            val valueSize = res.getDimension(
                if (focused) R.dimen.device_info_item_font_size_small_focused else R.dimen.device_info_item_font_size_small
            )
            // Name and value use the same colours, black when focused and text_grey_lt otherwise;
            // only their sizes differ.
            val nameColor = if (focused) {
                ContextCompat.getColor(root.context, R.color.black)
            } else {
                ContextCompat.getColor(root.context, R.color.text_grey_lt)
            }
            val valueColor = if (focused) {
                ContextCompat.getColor(root.context, R.color.black)
            } else {
                ContextCompat.getColor(root.context, R.color.text_grey_lt)
            }

            holder.nameView.apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize)
                setTextColor(nameColor)
            }
            holder.valueView.apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize)
                setTextColor(valueColor)
            }
        }
    }
}
