package app.repeat

import app.dispatch4.CatchupSourceHolder
import io.reactivex.rxjava3.functions.Predicate

/**
 * Whether a repeated catch-up query goes on: while the holder's catch-up source has more pages to
 * load (kind 1, the only kind; app.dispatch4.ResultMapper kind 0 stops the repeat triggers with
 * it).
 */
class RepeatCondition(private val holder: CatchupSourceHolder, private val kind: Int) : Predicate<Any> {
    override fun test(trigger: Any): Boolean = holder.source.hasMorePages()
}
