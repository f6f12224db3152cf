package com.symerex.client.rest.interceptors;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Writes each request as a curl command line (method, headers, body and URL) to its logger, so a
 * request can be repeated from a shell. The request itself goes on unchanged.
 */
public class CurlLoggerInterceptor implements Interceptor {

    /** Receives one curl command line per request. */
    public interface Logger {
        void log(String message);

        /** Logs to logcat under the tag "CurlLogger". */
        Logger DEFAULT = message -> Log.d("CurlLogger", message);
    }

    private final Logger logger;

    public CurlLoggerInterceptor(Logger logger) {
        this.logger = logger != null ? logger : Logger.DEFAULT;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        logger.log(toCurl(request));
        return chain.proceed(request);
    }

    /** The curl command for the request; single quotes in values are escaped for a POSIX shell. */
    static String toCurl(Request request) throws IOException {
        StringBuilder curl = new StringBuilder("curl -X ").append(request.method());
        Headers headers = request.headers();
        for (int i = 0; i < headers.size(); i++) {
            curl.append(" -H ").append(quote(headers.name(i) + ": " + headers.value(i)));
        }
        RequestBody body = request.body();
        if (body != null) {
            MediaType type = body.contentType();
            if (type != null && headers.get("Content-Type") == null) {
                curl.append(" -H ").append(quote("Content-Type: " + type));
            }
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            Charset charset = type != null ? type.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
            curl.append(" --data ").append(quote(buffer.readString(charset)));
        }
        curl.append(' ').append(quote(request.url().toString()));
        return curl.toString();
    }

    private static String quote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }
}
