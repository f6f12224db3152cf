/*
 * Shows that MobiRestSettings.fromPreferences takes its host from the default shared preferences.
 * Without the base-URL preference it yields the default host. Once the preference holds the
 * StubServer's URL, the derived protocol, host and port reach that server. The operator call uses
 * a plain Retrofit instance built from those three values rather than the connector.
 */
package com.symerex.client.rest;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import com.symerex.client.rest.data.OperatorList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import stubs.server.StubServer;

/** The app's base-URL setting points it at the stand-in: the VID operator list comes from there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobiRestSettingsStubTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void baseUrlPreferenceLeadsTheOperatorCallToTheStandIn() {
        Application app = RuntimeEnvironment.getApplication();
        // Before the preference is written, the host is the default one.
        assertEquals("api.connect.invalid", MobiRestSettings.fromPreferences(app, "dev-1").getHost());

        // commit() stores the value before returning, so the next fromPreferences call reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MobiRestSettings.BASE_URL_PREFERENCE, StubServer.start()).commit();
        MobiRestSettings settings = MobiRestSettings.fromPreferences(app, "dev-1");
        // The base URL is rebuilt from the parsed parts with a trailing slash, which Retrofit
        // requires of a base URL.
        OperatorAPI operators = new Retrofit.Builder()
                .baseUrl(settings.getProtocol() + "://" + settings.getHost() + ":" + settings.getPort() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build().create(OperatorAPI.class);
        // Two operators come back, the first with the expected vid, showing the call reached the
        // server through the parsed settings.
        OperatorList list = operators.getOperatorVidList().blockingGet();
        assertEquals(2, list.getOperators().size());
        assertEquals("harbor-cable", list.getOperators().get(0).getVid());
    }
}
