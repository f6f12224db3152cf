/*
 * Reports whether the FlowAction held in flowAction is a fast-forward or rewind with exactly one
 * target; the value is recomputed on each read.
 */
package app.deeplink

import com.symerex.client.connect.core.flow.FlowAction
import com.symerex.client.connect.tv.deeplink.TvDeeplinkHandler

class SeekActionChecker(
    val host: TvDeeplinkHandler
) {
    var flowAction: FlowAction? = null

    val isSeekAction: Boolean
        get() {
            val target: String? = flowAction?.primaryTarget()
            // A null action, a null target list or a target count other than one gives 0, and so
            // false, even when the primary target is a seek.
            val targetCount: Int = if (flowAction != null && flowAction!!.targets != null && flowAction!!.targets.size == 1) 1 else 0
            return ((target == FlowAction.TARGET.FAST_FORWARD.target
                    || target == FlowAction.TARGET.REWIND.target)
                    && targetCount != 0)
        }
}
