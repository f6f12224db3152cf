/*
 * A final request type that passes path, body, headers and method unchanged to BaseHttpRequest.
 */
package app.net;

import com.google.firebase.crashlytics.internal.network.HttpMethod;

import io.ktor.http.E_2;

public final class ApiRequest extends BaseHttpRequest {
    public ApiRequest(String path, String body, E_2 headers, HttpMethod method) {
        super(path, body, headers, method);
    }
}
