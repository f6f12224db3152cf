/*
 * Hosts a single WebFragment in the detail container, copying the web-related intent extras into
 * the fragment's arguments under the same keys. The action bar's Up arrow and title are configured
 * from extras before the fragment is added. The "webviewWebfragmentType" extra is stored in
 * onCreate and later read by navigateUpTo to decide between normal Up navigation and simply
 * finishing.
 */
package com.symerex.client.connect.mobile.webview;

import alert.ErrorAlert;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.symerex.client.connect.mobile.BaseDetailActivity;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.util.StringUtils;

public class WebViewActivity extends BaseDetailActivity {

  /**
   * Null unless the launching intent carried the type extra. A null value makes navigateUpTo take
   * the normal Up path.
   */
  public String fragmentType;

  /** The web page screen's name in the screen-view analytics. */
  @Override
  public final String getScreenName() {
    return "Web View";
  }


  @Override
  public final ErrorAlert.ErrorListener getOnErrorListener() {
    return null;
  }

  @Override
  public final boolean navigateUpTo(Intent upIntent) {
    // For "privacyPolicyWebFragment" or "ExternalLinkWebFragment", compared ignoring case, Up just
    // closes this activity. Every other value, null included, delegates to the superclass, and
    // true is returned either way.
    if(!"privacyPolicyWebFragment".equalsIgnoreCase(fragmentType)&&!"ExternalLinkWebFragment".equalsIgnoreCase(fragmentType)){
      super.navigateUpTo(upIntent);
    } else {
      finish();
    }
    return true;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_webview);

    // The action bar is configured before the fragment is added, so its title and Up arrow come
    // from the intent extras only.
    setupActionBar();

    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();

    Fragment fragment;
    String webviewWebfragmentType = getIntent().getStringExtra("webviewWebfragmentType");

    if(null != webviewWebfragmentType) {
      fragmentType = webviewWebfragmentType;

      // The comparison here is case-sensitive. An exact "ExternalLinkWebFragment" throws from
      // onCreate, while a differently cased value gets a WebFragment and, through navigateUpTo, Up
      // still finishes the activity.
      if ("ExternalLinkWebFragment".equals(fragmentType)) {

        throw new IllegalStateException("External App Linking is no longer supported.");

      } else {
        fragment = new WebFragment();
      }
    }else {
      fragment = new WebFragment();
    }

    // Boolean extras that are missing become false here, so the fragment hides its action button
    // and, when a URL is present, also hides its controls.
    Bundle arguments = new Bundle();
    arguments.putString("webViewUrl", getIntent().getStringExtra("webViewUrl"));
    arguments.putBoolean("webViewButtonActionVisibility", getIntent().getBooleanExtra("webViewButtonActionVisibility", false));
    arguments.putBoolean("webViewControlVisibility", getIntent().getBooleanExtra("webViewControlVisibility", false));
    arguments.putString("webViewButtonText",  getIntent().getStringExtra("webViewButtonText"));
    arguments.putString("webViewButtonAction",  getIntent().getStringExtra("webViewButtonAction"));
    arguments.putString("webViewTitleText",  getIntent().getStringExtra("webViewTitleText"));
    fragment.setArguments(arguments);
    transaction.add(R.id.detail_content, fragment, "WebFragment");
    transaction.commit();
  }

  @Override
  public final void refreshUI(String type) {

  }

  @Override
  public final void setupActionBar() {
    super.setupActionBar();
    // The Up arrow appears only when the extra is true.
    boolean showUpNavigation  = getIntent().getBooleanExtra("webViewShowUpNavigation", false);
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.show();
      actionBar.setDisplayShowHomeEnabled(false);
      if(showUpNavigation) actionBar.setDisplayHomeAsUpEnabled(true);
      else actionBar.setDisplayHomeAsUpEnabled(false);
      String webViewTitle = getIntent().getStringExtra("webViewTitleText");
      // A null or empty title extra leaves the action bar's existing title unchanged.
      if(StringUtils.isNotEmpty(webViewTitle)) {
        actionBar.setTitle(webViewTitle);
      }
    }
  }

}
