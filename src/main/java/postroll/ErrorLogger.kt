/*
 * Singleton Rx error handler; supplying it as onError stops Rx from reporting errors as unhandled.
 */
package postroll

import io.reactivex.rxjava3.functions.Consumer

object ErrorLogger : Consumer<Throwable> {

    override fun accept(it: Throwable) {
        // errors are ignored
    }
}
