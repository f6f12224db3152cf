/*
 * Presents the upgrade prompt built from the upgrade check held by UpgradeManager. onCreate wires
 * both buttons and hides the second one when the check's action is forced_upgrade. It fills the
 * body with the server message or a localized default. onResume then logs the title, message and
 * first button label, so it relies on the views found in onCreate. A back press or a result with
 * request code 12122 sends the close-app broadcast, while on Fire TV back presses are ignored.
 */
package com.symerex.client.connect.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import alert.ActionClickListener;
import alert.ErrorAlert;
import app.disk.LocalizedStrings;
import app.ui.util.ClickDispatcher;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.UpgradeManager;
import com.symerex.client.rest.data.UpgradeCheck;
import com.symerex.client.util.DeviceUtils;
import com.symerex.client.util.StringUtils;

public class ForceUpgradeActivity extends BaseDetailActivity {

    public static final int DEFAULT_INT = 0;

    public final LocalizedStrings localizedStrings = AppManager.dependencyProvider.getLocalizedStrings();

    /**
     * Resolved message shown in the body, kept so onResume can log it.
     */
    public String messageText;
    public Button action;
    public String actionName;
    public TextView titleText;

    @Override
    public final String getScreenName() {
        return "OBE/Force Upgrade";
    }

    @Override
    public final void refreshUI(String property) {

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 12122) {
            //close the app
            ClientUtils.sendCloseAppBroadcast();
        }
    }

    @Override
    public final void onBackPressed() {
        // On Fire TV the back key does nothing here, so the prompt cannot be dismissed that way.
        if (AppManager.isFireTV()) {
            return;
        }

        // Records the device id with the current actionName before the app is told to close.
        AppLogger.getInstance().deviceInfo.update(DeviceUtils.getDeviceId(getApplicationContext()), actionName, null, true);

        ClientUtils.sendCloseAppBroadcast();
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_upgrade);
        UpgradeCheck upgrade = UpgradeManager.getInstance().upgradeCheck;
        // With no upgrade check the action is null, the forced_upgrade test below fails and the
        // second button stays visible.
        String action =  upgrade != null ? upgrade.getAction() : null;

        this.action = findViewById(R.id.buttonAction1);
        this.action.setOnClickListener(new ActionClickListener(this, 8));

        //hide later option if mandatory
        Button button;
        // The second button may be missing from the layout, so it is only wired when found.
        if ((button = findViewById(R.id.buttonAction2)) != null) {
            button.setOnClickListener(new ClickDispatcher(this, 8));
            if ("forced_upgrade".equalsIgnoreCase(action)) {
                button.setVisibility(View.GONE);
            }
        }

        TextView textBlock = findViewById(R.id.textView);
        UpgradeCheck upgradeCheck =  UpgradeManager.getInstance().upgradeCheck;
        String message = upgradeCheck != null ? upgradeCheck.message : "";
        this.messageText = message;
        // A null or empty server message, including the case of no upgrade check, falls back to
        // the localized force_upgrade_message.
        if (StringUtils.isEmpty(this.messageText)) {
            this.messageText = localizedStrings.resolveString(R.string.force_upgrade_message);
        }
        textBlock.setText(this.messageText);

        titleText = findViewById(R.id.textViewTitle);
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

    @Override
    public final void onResume() {
        super.onResume();
        // Here action is the Button field, not the action string from onCreate; its label ends the
        // logged text.
        AppManager.appServices.getLogger().log(
                titleText.getText().toString()
                        + "\n" + messageText
                        + "\n" + action.getText().toString());
    }

    /** The version launched before the upgrade was started; set when the upgrade URL is opened. */
    public String lastAppVersion;
}
