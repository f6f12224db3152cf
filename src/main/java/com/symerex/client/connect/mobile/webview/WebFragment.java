package com.symerex.client.connect.mobile.webview;

import android.os.Bundle;

/**
 * Displays a web view allowing user to navigate to any site.
 */
public class WebFragment extends BaseWebFragment {
  @Override
  public final String getTitle() {
    return "Settings/Web Screen";
  }

  @Override
  public final Bundle getWebArguments() {
    return getArguments();
  }

  @Override
  public final void onNavigate(String url) {

  }
}
