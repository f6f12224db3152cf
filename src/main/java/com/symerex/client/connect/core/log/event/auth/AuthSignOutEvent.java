/*
 * Logs a "Signed Out" event whose lambda builds a SIGNED_OUT payload from the captured platform
 * and service. Unlike sign-in, it leaves the shared user context untouched.
 */
package com.symerex.client.connect.core.log.event.auth;

import com.symerex.client.connect.core.log.RetaEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;
import com.symerex.client.connect.core.log.event.payload.AuthPlatform;
import com.symerex.client.connect.core.log.event.payload.AuthService;

import kotlinx.serialization.json.JsonObject;

public class AuthSignOutEvent extends RetaEvent {
    public AuthSignOutEvent(AuthPlatform platform, AuthService service) {
        super("Signed Out");
        setRetaPayload(() -> buildPayload(platform, service));
    }

    /**
     * Static and pure over its arguments: the same platform and service always go through the same
     * builder chain, with the auth platform added before the auth service.
     */
    private static JsonObject buildPayload(AuthPlatform platform, AuthService service) {
        return new EventPayload.Builder(RetaEventEnum.SIGNED_OUT)
                .authPlatform(platform)
                .authService(service)
                .buildRetaPayload();
    }
}
