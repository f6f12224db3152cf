/*
 * Moves the timeline on each frame of a snap animation that AutoScroller started. On the frame
 * that reaches the target it does the scroller's idle work: it clears isAutoScrolling, calls
 * onScrollIdle, restores row animations, vibrates once if enabled and clears the shared animator
 * slot.
 */
package com.symerex.client.connect.core.epg

import android.animation.ValueAnimator
import com.symerex.client.connect.core.AppManager

/**
 * ScrollAnimationListener - Applies snap animation updates to the EPG timeline.
 */
class ScrollAnimationListener(
    val scroller: AutoScroller,
    val endTime: Long,
    val holder: AutoScroller.AnimatorHolder,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val time = (animation.animatedValue as Int).toLong()
        val contentHolder = scroller.contentHolder
        contentHolder.contentView.timeline.scrollToTime(time)
        // The idle work waits for the exact target value, so an animation cancelled before then,
        // for instance by a drag, skips it.
        if (time == endTime) {
            scroller.isAutoScrolling = false
            val contentView = contentHolder.contentView
            contentView.onScrollIdle()
            if (contentView.displaySettings.animateRows) {
                val animationsEnabled = !AppManager.isAnimationsDisabled()
                for (i in 0 until contentView.childCount) {
                    val rowHolder = contentView.getChildViewHolder(contentView.getChildAt(i)) as ChannelListAdapter.ChannelViewHolder?
                    if (rowHolder != null) {
                        rowHolder.programsRow.setAnimationsEnabled(animationsEnabled)
                    }
                }
            }
            if (scroller.vibrationEnabled) {
                val vibrator = scroller.vibrator
                vibrator?.vibrate(15L)
            }
            holder.animator?.cancel()
            holder.animator = null
        }
    }
}
