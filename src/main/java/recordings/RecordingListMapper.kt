package recordings

import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingsResponse
import io.reactivex.rxjava3.functions.Function
import java.util.Optional

/**
 * The recording a single-recording list asked by program id answers with: its first recording, or empty when the
 * list holds none (app.alerts.EanAlertSupplier kind 1, RecordingRepository.loadRecording).
 */
class RecordingListMapper private constructor() : Function<RecordingsResponse, Optional<Recording>> {

    override fun apply(response: RecordingsResponse): Optional<Recording> =
        Optional.ofNullable(response.recording?.firstOrNull())

    companion object {
        @JvmField
        val INSTANCE = RecordingListMapper()
    }
}
