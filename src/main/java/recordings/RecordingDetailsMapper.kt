package recordings

import com.symerex.client.rest.data.Recording
import io.reactivex.rxjava3.functions.Function
import java.util.Optional

/**
 * The recording the v5.3 details of a program answer with, as the optional recording that the progressive
 * repository's lookup by program id gives (app.alerts.EanAlertSupplier kind 2).
 */
class RecordingDetailsMapper private constructor() : Function<Recording, Optional<Recording>> {

    override fun apply(recording: Recording): Optional<Recording> = Optional.of(recording)

    companion object {
        @JvmField
        val INSTANCE = RecordingDetailsMapper()
    }
}
