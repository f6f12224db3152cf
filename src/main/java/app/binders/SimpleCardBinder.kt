/*
 * Gives the simplest CardBinder: it stores the given holder, returns payloads unchanged, applies
 * no state and throws UnsupportedOperationException from createHolder.
 */
package app.binders

import app.cards.CardState
import app.keys.PoolKey
import app.values.Payload
import com.symerex.client.connect.core.recording.RecordingViewHolder

class SimpleCardBinder : CardBinder {

    constructor(tag: Any?)  : super(tag)

    override fun transform(value: Payload): Payload = value

    override fun applyState(holder: RecordingViewHolder, state: CardState) {}

    override fun createHolder(): PoolKey = throw UnsupportedOperationException()
}
