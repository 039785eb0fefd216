package com.symerex.client.connect.mobile.settings;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quadro.tv.platform.R;

import app.alert.ErrorAlert;
import app.base.AppServices;
import app.content.dictionary.Dictionary;
import app.landing.BaseActivity;
import app.landing.BaseTabFragment;
import app.playback.options.TabsHelper;
import app.settings.dns.SettingsPageChangeListener;
import app.settings.dns.SettingsPagerAdapter;
import app.settings.dns.TabInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen: a pager with one tab per settings page (about, terms and, when Nielsen logging
 * is enabled, about Nielsen). Opened through the settings deep link.
 */
public class SettingsActivity extends BaseActivity {
    public static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Page fragments by position, filled by SettingsPagerAdapter when a page is first needed.
     */
    public final SparseArray<BaseTabFragment> cachedFragments = new SparseArray<>();

    public final List<TabInfo> tabs = new ArrayList<>();

    public int currentPosition;

    public BaseTabFragment currentFragment;

    public ViewPager viewPager;

    public TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // title is the analytics screen name of the page, pageTitle and description its tab label
        Dictionary dictionary = Dictionary.getInstance();
        String aboutText = dictionary.getString(R.string.about_tab);
        tabs.add(new TabInfo("Settings/Device Info", AboutFragment.class, aboutText, aboutText));
        String termsText = dictionary.getString(R.string.terms_title);
        tabs.add(new TabInfo("Settings/Terms", TermsFragment.class, termsText, termsText));
        if (AppServices.getClientConfig().getBoolean("enable_nielsen_logging")) {
            String nielsenText = dictionary.getString(R.string.about_nielsen);
            tabs.add(new TabInfo("Settings/Legal/About Nielsen", AboutNielsenFragment.class, nielsenText, nielsenText));
        }

        viewPager = findViewById(R.id.settings_pager);
        tabLayout = findViewById(R.id.settings_tabs);
        viewPager.setAdapter(new SettingsPagerAdapter(this, getSupportFragmentManager(), tabs));
        viewPager.addOnPageChangeListener(new SettingsPageChangeListener(this));
        TabsHelper.setupTabs(tabLayout, viewPager, R.layout.tab_item);
        for (int i = 0; i < tabs.size(); i++) {
            tabLayout.getTabAt(i).setContentDescription(tabs.get(i).description);
        }
        configureTabLayout(tabLayout);
    }

    /**
     * Called while currentPosition still points at the page being left.
     */
    public void beforePageChange() {
        BaseTabFragment previousFragment = cachedFragments.get(currentPosition);
        if (previousFragment != null) {
            previousFragment.onPageUnselected();
        }
    }

    @Override
    public void logScreenView() {
        currentFragment = cachedFragments.get(currentPosition);
        super.logScreenView();
    }

    /**
     * Taken from the tab, so the first page is named even before its fragment exists.
     */
    @Override
    public String getScreenName() {
        if (currentPosition < tabs.size()) {
            return tabs.get(currentPosition).title;
        }
        return null;
    }

    @Override
    public void refreshUI(String refreshAction) {
        for (int i = 0; i < cachedFragments.size(); i++) {
            cachedFragments.valueAt(i).refreshUI(refreshAction);
        }
    }

    @Override
    public ErrorAlert.ErrorDismissListener getOnErrorListener() {
        return null;
    }
}
