package com.symerex.client.rest.data;

/**
 * The backend's answer to the app-version check: what to do with this version ("allow", "deny",
 * "shutdown", anything else forces an upgrade), where the new version is, and an optional message
 * that replaces the app's own text.
 */
public class UpgradeCheck {
    private String action;
    public String url;
    public String message;

    public String getAction() {
        return action;
    }
}
