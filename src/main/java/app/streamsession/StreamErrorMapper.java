package app.streamsession;

import com.symerex.client.connect.core.media.streammanager.StreamSession.Status;
import com.symerex.client.rest.RestUtil;

import io.reactivex.rxjava3.functions.Function;

import retrofit2.HttpException;

/**
 * Turns a failed stream manager request into the session's error status, by kind. Kind 0 (acquire
 * and heartbeat of a StreamSession): the message of the failure, the backend's diagnostic code as
 * detail, and the HTTP status as code (else the diagnostic code, else -1).
 */
public final class StreamErrorMapper implements Function<Throwable, Status> {

    public final Object owner;
    public final int kind;

    public StreamErrorMapper(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public Status apply(Throwable error) {
        switch (kind) {
            case 0: {
                Integer diagnostic = RestUtil.diagnosticCode(error);
                long code;
                if (error instanceof HttpException) {
                    code = ((HttpException) error).code();
                } else if (error.getCause() instanceof HttpException) {
                    code = ((HttpException) error.getCause()).code();
                } else {
                    code = diagnostic != null ? diagnostic : -1L;
                }
                String message = error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
                return new Status.Error(message, diagnostic != null ? diagnostic.toString() : null, code);
            }
            default:
                throw new IllegalStateException("No stream error mapper of kind " + kind);
        }
    }
}
