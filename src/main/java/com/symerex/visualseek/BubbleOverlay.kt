package com.symerex.visualseek

/**
 * The seek-preview bubble: [BUBBLE_RESID_KEYWORD] names each part whose view id a screen hands to
 * the overlay.
 */
object BubbleOverlay {
    @Suppress("EnumEntryName")
    enum class BUBBLE_RESID_KEYWORD {
        bubble_fade_in_img, bubble_fade_out_img, bubble_time_text, bubble_cell_root, seekbar
    }
}
