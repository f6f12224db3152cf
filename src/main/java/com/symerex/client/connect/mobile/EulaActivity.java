/*
 * Shows the licence agreement text and records acceptance when the accept button is tapped. The
 * body is a localized HTML string formatted with the deep-link base URL and rendered with
 * clickable links. Acceptance is written to the active profile and pushed through the profile
 * manager, with the result handled on the main thread. With no active profile it is stored in app
 * preferences and the screen closes at once. The action bar is hidden each time the activity
 * starts.
 */
package com.symerex.client.connect.mobile;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import alert.ErrorAlert;
import app.browse.ActivityCallback;
import app.deeplink2.DeepLinkBuilder;
import app.disk.LocalizedStrings;
import app.scheduler.AndroidSchedulers;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.CoreHandler;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.rest.data.Profile;

import io.reactivex.rxjava3.internal.functions.Functions;

public class EulaActivity extends BaseDetailActivity {

    public static final int DEFAULT_INT = 0;

    @Override
    public final String getScreenName() {
        return "OBE/EULA Detail Page";
    }

    @Override
    public final void refreshUI(String property) {

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);

        TextView textView = findViewById(R.id.textView_eula_body);
        final LocalizedStrings stringProvider = AppManager.dependencyProvider.getLocalizedStrings();
        final String baseUrl = DeepLinkBuilder.getBaseUrl();

        // The base URL is passed as the format argument of the localized eula_link template.
        String eulaLink = stringProvider.format(R.string.eula_link, baseUrl);
        CharSequence htmlAsSpanned = Html.fromHtml(eulaLink);
        textView.setText(htmlAsSpanned);
        // Without LinkMovementMethod the anchors parsed from the HTML would show as styled text
        // but would not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        Button acceptButton = findViewById(R.id.button_eula_accept);
        acceptButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ProfileManager profileManager = AppManager.dependencyProvider.getProfileManager();
                        Profile profile = profileManager.getActiveProfile();
                        if (profile != null) {
                            profile.eula_accepted = "true";
                            // Success and error handling live in doOnSuccess and doOnError, so the
                            // subscriber itself ignores the value; observeOn puts those callbacks
                            // on the main thread.
                            profileManager.updateProfile(profile)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnSuccess(new ActivityCallback(EulaActivity.this, 10))
                                    .doOnError(new CoreHandler(7))
                                    .subscribe(Functions.emptyConsumer(), Functions.ON_ERROR_MISSING);
                        } else {
                            // With no profile to update, the flag is kept in local preferences and
                            // the activity closes without waiting on any request.
                            AppPreferences.getInstance().setEulaAccepted();
                            finish();
                        }
                    }
                }
        );

    }

    @Override
    public final ErrorAlert.ErrorListener getOnErrorListener() {
        return null;
    }

    @Override
    public final void onStart() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        super.onStart();
    }
}
