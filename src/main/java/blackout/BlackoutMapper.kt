package blackout

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

/**
 * Turns the blackout check's answer (true = the airing is blacked out where the user is) into the
 * recording decision the action's consumer reads: true = it may be recorded.
 */
class BlackoutMapper(kind: Int) : Function<Boolean, SingleSource<Boolean>> {
    override fun apply(blackedOut: Boolean): SingleSource<Boolean> = Single.just(!blackedOut)
}
