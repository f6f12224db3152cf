/*
 * Forwards each ValueAnimator frame's float to a target picked by mode: 0 sets a player's volume,
 * 1 scales a view equally on X and Y, and any other mode hands it to a media3 UI object.
 */
package app.player.tracks

import android.animation.ValueAnimator
import app.player2.BasePlayer
import app.ui.animation.ViewScaler

class AnimatorUpdateDispatcher(
    private val target: Any,
    private val mode: Int,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                // target must have the type that mode expects, or this cast throws.
                val basePlayer = target as BasePlayer
                val value = animation.animatedValue as Float
                basePlayer.mediaPlayer?.setVolume(value)
            }
            1 -> {
                val scaler = target as ViewScaler
                val factor = animation.animatedValue as Float
                val rotation = scaler.view
                rotation.scaleX = factor
                rotation.scaleY = factor
            }
            else -> {
                val uiComponent = target as androidx.media3.ui.i_2
                val value = animation.animatedValue as Float
                uiComponent.a(value)
            }
        }
    }
}
