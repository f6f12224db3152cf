/*
 * A final request type with the same constructor as ApiRequest, forwarding all four arguments to
 * BaseHttpRequest.
 */
package app.net;

import com.google.firebase.crashlytics.internal.network.HttpMethod;

import io.ktor.http.E_2;

public final class ApiRequestAlt extends BaseHttpRequest {
    public ApiRequestAlt(String path, String body, E_2 headers, HttpMethod method) {
        super(path, body, headers, method);
    }
}
