/*
 * Activity that shows a single web fragment and configures its toolbar from intent extras.
 * onCreate picks PostTransactionWebFragment when the type extra equals "ExternalLinkWebFragment"
 * and WebFragment otherwise, then copies the web-view extras into the fragment's arguments. Up
 * navigation finishes the activity directly for the privacy-policy and external-link types.
 */
package com.symerex.client.connect.mobile.webview;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.quadro.tv.platform.R;

import app.alert.ErrorAlert;
import app.landing.BaseActivity;
import app.track.model.StringUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class WebViewActivity extends BaseActivity {

    public String fragmentType;

    @Override
    public void setupToolbar() {

        super.setupToolbar();

        // getExtras() is dereferenced without a check, so the launching intent has to carry
        // extras. A missing flag reads as false.
        boolean showUpNavigation = getIntent().getExtras().getBoolean("webViewShowUpNavigation");
        ActionBar supportActionBar = getSupportActionBar();

        if (supportActionBar != null) {

            supportActionBar.setHomeAsUpIndicator(R.color.transparent);
            supportActionBar.setDisplayShowHomeEnabled(false);

            // A true value turns the up arrow off, while false or a missing value turns it on.
            if (showUpNavigation) {
                supportActionBar.setDisplayHomeAsUpEnabled(false);
            }
            else {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }

            String titleText = getIntent().getExtras().getString("webViewTitleText");
            // Without a title extra, the action bar keeps its default title.
            if(StringUtils.hasText(titleText)) {
                supportActionBar.setTitle(titleText);
            }
        }
    }

    @Override
    public void refreshUI(final String description) {
    }

    @Override
    public ErrorAlert.ErrorDismissListener getOnErrorListener() {
        return null;
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {

        // This comparison ignores case, but the one in onCreate does not. For example,
        // "externallinkwebfragment" finishes on up here but loads a plain WebFragment.
        if ("privacyPolicyWebFragment".equalsIgnoreCase(fragmentType)
                || "ExternalLinkWebFragment".equalsIgnoreCase(fragmentType)) {
            finish();
        }
        else {
            super.navigateUpTo(upIntent);
        }

        // Up navigation is always reported as handled, whichever branch ran.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setupToolbar();

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();

        Fragment webFragment;

        String type = getIntent().getStringExtra("webviewWebfragmentType");

        // Without the type extra, fragmentType stays null, so navigateUpTo falls back to super.
        if (type != null) {

            fragmentType = type;

            if ("ExternalLinkWebFragment".equals(fragmentType)) {
                // Loads PostTransaction WebFragment
                webFragment = new PostTransactionWebFragment();
            } else {
                webFragment = new WebFragment();
            }

        } else { // Loads the default WebFragment
            webFragment = new WebFragment();
        }

        Bundle bundle = new Bundle();
        bundle.putString("webViewUrl", getIntent().getStringExtra("webViewUrl"));
        // These keys match the ones BaseWebFragment reads. Boolean extras that are missing become
        // false.
        bundle.putBoolean("webViewButtonActionVisibility", getIntent().getExtras().getBoolean("webViewButtonActionVisibility"));
        bundle.putBoolean("webViewControlVisibility", getIntent().getExtras().getBoolean("webViewControlVisibility"));
        bundle.putString("webViewButtonText", getIntent().getStringExtra("webViewButtonText"));
        bundle.putString("webViewButtonAction", getIntent().getStringExtra("webViewButtonAction"));
        bundle.putString("webViewTitleText", getIntent().getStringExtra("webViewTitleText"));

        webFragment.setArguments(bundle);

        // Both fragment types are added under WebFragment.TAG in main_layout.
        fragmentTransaction.add(R.id.main_layout, webFragment, WebFragment.TAG);
        fragmentTransaction.commit();

    }
}
