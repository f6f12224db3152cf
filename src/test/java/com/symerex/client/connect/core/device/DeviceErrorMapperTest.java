/*
 * Checks which device registration errors DeviceErrorMapper passes on and which it swallows. A
 * lenient mapper re-emits only 401 and 403 and completes for every other error, while a strict
 * mapper re-emits any error. httpError builds a MobiErrorException that wraps an IOException and
 * is tagged with the given HTTP status.
 */
package com.symerex.client.connect.core.device;

import com.symerex.client.rest.MobiErrorException;
import com.symerex.platform.core.dto.ErrorWrapper;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Device registration errors: which ones stop the start and which ones it passes (fail open). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceErrorMapperTest {

    private static MobiErrorException httpError(int status) {
        return new MobiErrorException(new ErrorWrapper(), new IOException("HTTP " + status)).httpErrorCode(status);
    }

    @Test
    public void onlyAuthFailuresStopALenientCheck() {
        DeviceErrorMapper<Object, Object> lenient = new DeviceErrorMapper<>("Device Registration", false);
        MobiErrorException unauthorized = httpError(401);
        MobiErrorException forbidden = httpError(403);

        // assertError with the instance checks that the same exception object is re-emitted, not a
        // wrapper.
        lenient.apply(unauthorized).test().assertError(unauthorized);
        lenient.apply(forbidden).test().assertError(forbidden);
        // A server error completes instead of failing, so the start goes on (fail open).
        lenient.apply(httpError(500)).test().assertComplete();
        // Errors without an HTTP status, such as a timeout, are also swallowed by the lenient
        // mapper.
        lenient.apply(new IOException("timeout")).test().assertComplete();
    }

    @Test
    public void aStrictCheckStopsOnEveryError() {
        DeviceErrorMapper<Object, Object> strict = new DeviceErrorMapper<>("Device Status", true);
        IOException timeout = new IOException("timeout");
        strict.apply(timeout).test().assertError(timeout);
    }
}
