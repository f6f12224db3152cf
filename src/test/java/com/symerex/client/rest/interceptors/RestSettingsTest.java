/*
 * Checks MobiRestSettings.fromPreferences and CurlLoggerInterceptor.toCurl. fromPreferences reads
 * the base URL preference from the default shared preferences and splits it into protocol, host
 * and port. toCurl renders an OkHttp request as a shell command. Each commit writes the preference
 * at once, so the next fromPreferences call sees the latest value.
 */
package com.symerex.client.rest.interceptors;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.symerex.client.rest.MobiRestSettings;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Where the base URL comes from, and how a request is written as a curl command. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RestSettingsTest {

    @Test
    public void baseUrlComesFromThePreferenceWithTheProtocolsDefaultPort() {
        Context context = RuntimeEnvironment.getApplication();
        MobiRestSettings fallback = MobiRestSettings.fromPreferences(context, "dev");
        assertEquals("https", fallback.getProtocol());
        assertEquals(443, fallback.getPort());

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(MobiRestSettings.BASE_URL_PREFERENCE, "http://backend.test:8080/").commit();
        MobiRestSettings settings = MobiRestSettings.fromPreferences(context, "dev");
        assertEquals("http", settings.getProtocol());
        assertEquals("backend.test", settings.getHost());
        assertEquals(8080, settings.getPort());

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(MobiRestSettings.BASE_URL_PREFERENCE, "http://backend.test").commit();
        // A URL without a port takes the scheme's default, 80 for http.
        assertEquals(80, MobiRestSettings.fromPreferences(context, "dev").getPort());
    }

    @Test
    public void curlQuotesHeadersBodyAndUrl() throws Exception {
        Request request = new Request.Builder().url("http://backend.test/a?b=1")
                .header("Authorization", "Bearer it's")
                .post(RequestBody.create("{\"x\":1}", MediaType.get("application/json")))
                .build();
        // A single quote inside a value closes the quoting, adds an escaped quote and reopens it,
        // so it's becomes it'\''s. OkHttp adds the utf-8 charset to the JSON media type, and the
        // GET with no body gets no --data part.
        assertEquals("curl -X POST -H 'Authorization: Bearer it'\\''s' -H 'Content-Type: application/json; charset=utf-8'"
                + " --data '{\"x\":1}' 'http://backend.test/a?b=1'", CurlLoggerInterceptor.toCurl(request));
        assertEquals("curl -X GET 'http://backend.test/'",
                CurlLoggerInterceptor.toCurl(new Request.Builder().url("http://backend.test/").build()));
    }
}
