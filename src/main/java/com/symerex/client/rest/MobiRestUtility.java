package com.symerex.client.rest;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.symerex.platform.core.dto.ErrorWrapper;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Reads the backend's error answers ({"error_code", "error_message", "error_detail"}) out of
 * failed calls.
 */
public final class MobiRestUtility {

    private static final Gson GSON = new Gson();

    private MobiRestUtility() {
    }

    /** A call failed when it brought no response or one outside 2xx. */
    public static boolean isErrorResponse(Response<?> response) {
        return response == null || !response.isSuccessful();
    }

    /**
     * The backend's error answer of an HTTP failure, with its HTTP status. A body that is not an
     * error answer gives an error with empty fields.
     */
    public static MobiErrorException convertHttpException(HttpException exception) {
        return new MobiErrorException(readError(exception.response()), exception).httpErrorCode(exception.code());
    }

    /**
     * The backend error behind a throwable, looking through its causes: a MobiErrorException as it
     * is, an HttpException converted; null when there is none.
     */
    public static MobiErrorException extractMobiError(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof MobiErrorException) {
                return (MobiErrorException) t;
            }
            if (t instanceof HttpException) {
                return convertHttpException((HttpException) t);
            }
        }
        return null;
    }

    private static ErrorWrapper readError(Response<?> response) {
        ResponseBody body = response != null ? response.errorBody() : null;
        if (body != null) {
            try {
                ErrorWrapper wrapper = GSON.fromJson(body.string(), ErrorWrapper.class);
                if (wrapper != null) {
                    return wrapper;
                }
            } catch (IOException | JsonParseException | IllegalStateException ignored) {
                // Not an error answer: the fields stay empty.
            }
        }
        return new ErrorWrapper();
    }
}
