/*
 * Builds a browser screen from the argument Bundle that each subclass supplies through
 * getWebArguments. onCreateView picks the URL from the arguments or, when that is empty, from a
 * query parameter of the launching intent's data URI, and it loads the URL only if it is http or
 * https. It also decides whether the navigation controls and an optional action button are shown.
 * The action button's text and behaviour come from the same arguments, with "Home" and
 * "ForceUpgrade" handled in onClick. Two inner clients keep the progress bar and the back and
 * forward buttons in step with page loads and history; they null-check these fields because the
 * views are bound only when arguments exist.
 */
package com.symerex.client.connect.mobile.webview;

import app.disk.LocalizedStrings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.connect.core.util.UpgradeManager;
import com.symerex.client.connect.mobile.BaseTabFragment;
import com.symerex.client.connect.mobile.R;

/**
 * Displays a web view allowing user to navigate to any site.
 */
public abstract class BaseWebFragment extends BaseTabFragment implements View.OnClickListener {
  public ProgressBar progressBar;
  public Button backButton;
  public Button forwardButton;
  public WebView webView;
  /**
   * Read by onClick and matched case-insensitively. Any value other than "Home" or "ForceUpgrade",
   * including the empty string or null, makes the action button do nothing.
   */
  public String buttonAction;

  public abstract Bundle getWebArguments();

  @Override
  public final void onClick(View v) {
    switch (v.getId()) {
      case R.id.back:
        webView.goBack();
        break;
      case R.id.forward:
        webView.goForward();
        break;
      case R.id.refresh:
        webView.reload();
        break;
      case R.id.webview_button_action:
        // "Home" records EULA acceptance and then closes the hosting activity. "ForceUpgrade"
        // passes the activity to the upgrade manager to open the upgrade URL.
        if ("Home".equalsIgnoreCase(buttonAction)) {
          AppPreferences.getInstance().setEulaAccepted();
          getActivity().finish();
        } else if ("ForceUpgrade".equalsIgnoreCase(buttonAction)) {
          UpgradeManager.getInstance().openUpgradeUrl(getActivity());
        }
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    View view = layoutInflater.inflate(R.layout.fragment_webview, viewGroup, false);
    webView = (WebView) view.findViewById(R.id.webView);
    webView.setWebChromeClient(new ProgressChromeClient());
    webView.setWebViewClient(new PageLoadClient());
    // JavaScript and DOM storage are enabled. Pinch zoom works while the on-screen zoom buttons
    // stay hidden.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setDomStorageEnabled(true);
    webView.setInitialScale(1);

    Activity parentActivity = getActivity();
    String webViewUrl = null;
    String buttonText = "";
    boolean showWebViewButtonAction = false;
    boolean showWebViewControls = true;
    Bundle arguments = getWebArguments();
    LocalizedStrings strings = AppManager.dependencies.getLocalizedStrings();
    if (arguments != null) {
      webViewUrl = arguments.getString("webViewUrl");
      boolean controlVisibility = arguments.getBoolean("webViewControlVisibility", false);
      showWebViewButtonAction = arguments.getBoolean("webViewButtonActionVisibility", false);
      // Button text and action are read only when the visibility flag is set; otherwise both
      // become empty, so the button can never fire an action.
      buttonText = showWebViewButtonAction ? arguments.getString("webViewButtonText") : "";
      buttonAction = showWebViewButtonAction ? arguments.getString("webViewButtonAction") : "";
      // For example, with "webViewUrl" set and "webViewControlVisibility" absent, the controls are
      // hidden because the flag defaults to false. Without a URL, the controls keep their default
      // of shown and the action button is always hidden.
      if (webViewUrl != null && !webViewUrl.isEmpty()) {
        showWebViewControls = controlVisibility;
      } else {
        // Without a URL argument, the URL comes from the launching deep link.
        Intent intent = parentActivity.getIntent();
        Uri data = intent.getData();
        if (data != null) {
          webViewUrl = data.getQueryParameter(getString(R.string.deeplink_query_parameter));
        }
        showWebViewButtonAction = false;
      }

      // URLUtil returns false for null as well as for any other scheme. A missing deep-link
      // parameter or a non-web link therefore produces the error toast and no page load.
      if (URLUtil.isHttpUrl(webViewUrl) || URLUtil.isHttpsUrl(webViewUrl)) {
        webView.loadUrl(webViewUrl);
      } else {
        if (parentActivity != null) {
          strings = AppManager.dependencies.getLocalizedStrings();
          ToastHelper.show(parentActivity, strings.resolveString(R.string.something_wrong_text));
        }
      }

      Button buttonActionView = (Button) view.findViewById(R.id.webview_button_action);

      if (showWebViewButtonAction) {
        buttonActionView.setText(buttonText);
        buttonActionView.setVisibility(View.VISIBLE);
        buttonActionView.setOnClickListener(this);
      } else {
        buttonActionView.setVisibility(View.GONE);
      }

      RelativeLayout controls = (RelativeLayout) view.findViewById(R.id.webview_controls);
      // The controls are hidden only if they are currently visible and shown only when the flag is
      // true. Otherwise the layout's own visibility is left as it is.
      if (!showWebViewControls && controls.getVisibility() == View.VISIBLE) {
        controls.setVisibility(View.GONE);
      } else {
        if (showWebViewControls) {
          controls.setVisibility(View.VISIBLE);
        }
      }

      progressBar = (ProgressBar) view.findViewById(R.id.webview_progress_bar);
      // A maximum of 100 matches the 0–100 range that ProgressChromeClient passes through from
      // WebChromeClient.
      progressBar.setMax(100);

      backButton = (Button) view.findViewById(R.id.back);
      // These initial states are read before any page has finished loading. PageLoadClient updates
      // them after each history change and page finish.
      backButton.setEnabled(webView.canGoBack());
      backButton.setOnClickListener(this);
      forwardButton = (Button) view.findViewById(R.id.forward);
      forwardButton.setEnabled(webView.canGoForward());
      forwardButton.setOnClickListener(this);

      View refreshButton = view.findViewById(R.id.refresh);
      refreshButton.setOnClickListener(this);
    } else if (parentActivity != null) {
      ToastHelper.show(parentActivity, strings.resolveString(R.string.something_wrong_text));
    }
    return view;
  }

  /**
   * Shows the progress bar when a page starts loading and hides it when the page finishes. After
   * each history update and page finish it re-enables or disables back and forward from the
   * fragment's own WebView.
   */
  public final class PageLoadClient extends WebViewClient {
    @Override
    public final void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
      super.doUpdateVisitedHistory(webView, url, isReload);
      if (backButton != null) {
        backButton.setEnabled(BaseWebFragment.this.webView.canGoBack());
      }
      if (forwardButton != null) {
        forwardButton.setEnabled(BaseWebFragment.this.webView.canGoForward());
      }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      if (progressBar != null) {
        progressBar.setVisibility(View.GONE);
      }
      if (backButton != null) {
        backButton.setEnabled(webView.canGoBack());
      }
      if (forwardButton != null) {
        forwardButton.setEnabled(webView.canGoForward());
      }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      if (progressBar != null) {
        progressBar.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
    }
  }

  /**
   * Forwards each progress value straight to the bar, whose maximum is set to 100 in onCreateView.
   */
  public final class ProgressChromeClient extends WebChromeClient {
    @Override
    public final void onProgressChanged(WebView view, int progress) {
      if (progressBar != null) {
        progressBar.setProgress(progress);
      }
      super.onProgressChanged(view, progress);
    }
  }
}
