package app.mappers

import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.functions.Consumer

/**
 * Logs a failed program lookup of a playback step, by kind. Kind 16: the program a Harmonic
 * session starts in (HarmonicSession's program setup); the error still reaches its subscribers.
 */
class ProgramMapper(private val kind: Int) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        AppLogger.getInstance().error("HarmonicSession", "program lookup {} failed: {}", kind, error)
    }
}
