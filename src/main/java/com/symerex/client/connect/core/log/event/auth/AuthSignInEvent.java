/*
 * Logs a "Signed In" event. The constructor first writes the sign-in flag into the shared
 * AppLogger context's userInfo, and then registers a lambda. That lambda builds a SIGNED_IN
 * payload from the captured platform and service.
 */
package com.symerex.client.connect.core.log.event.auth;

import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.RetaEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;
import com.symerex.client.connect.core.log.event.payload.AuthPlatform;
import com.symerex.client.connect.core.log.event.payload.AuthService;

public class AuthSignInEvent extends RetaEvent {
    public AuthSignInEvent(AuthPlatform platform,
                           AuthService service,
                           boolean isImplicit) {
        super("Signed In");

        // Runs once, at construction, and not when the payload is built. true stores "Yes" and
        // false stores "No", changing state that outlives this event.
        AppLogger.getInstance().context.userInfo.UserInitiatedAuth = isImplicit ? "Yes" : "No";

        setPayload(platform, service);
    }

    private void setPayload(AuthPlatform platform,
                            AuthService service) {
        // The lambda captures platform and service, so each rebuild uses the values passed to the
        // constructor.
        setRetaPayload(() -> new EventPayload.Builder(RetaEventEnum.SIGNED_IN)
                .authPlatform(platform)
                .authService(service)
                .buildRetaPayload());
    }
}
