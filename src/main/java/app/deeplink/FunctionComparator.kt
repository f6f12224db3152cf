/*
 * Adapts a held function or score provider to java.util.Comparator, chosen by kind.
 */
package app.deeplink

import androidx.media3.exoplayer.mediacodec.MediaCodecUtil

class FunctionComparator(
    val target: Any?,
    val kind: Int
) : java.util.Comparator<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun compare(a: Any?, b: Any?): Int = when (kind) {
        // Kinds 0 and 1 both call target as a two-argument function and truncate its numeric
        // result to Int.
        0 -> ((target as (Any?, Any?) -> Any?)(a, b) as Number).toInt()
        1 -> ((target as (Any?, Any?) -> Any?)(a, b) as Number).toInt()
        else -> {
            // Higher scores sort first
            val scoreProvider = target as MediaCodecUtil.e_2
            // Example: a scoring 5 and b scoring 2 give 2 − 5 = −3, so a sorts before b.
            scoreProvider.b(b) - scoreProvider.b(a)
        }
    }
}
