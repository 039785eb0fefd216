package app.landing;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.dalnovik.TabPagerAdapter;
import app.dalnovik.TabRegistry;

import androidx.fragment.app.FragmentManager;

/**
 * {@link TabPagerAdapter} that hands a pending deep link to the fragment created for its tab.
 */
public class DeepLinkPagerAdapter extends TabPagerAdapter {
    public final LandingActivity fragmentHost;

    public DeepLinkPagerAdapter(LandingActivity host, FragmentManager fragmentManager, TabRegistry registry) {
        super(fragmentManager, registry);
        fragmentHost = host;
    }

    @Override
    public Fragment getItem(int position) {
        final Fragment fragment = super.getItem(position);
        // The pending link is delivered once, only to the fragment at its index, then cleared so
        // later fragments get none. setArguments replaces any arguments set by super.getItem.
        if (fragment != null && fragmentHost.pendingDeepLink != null
                && fragmentHost.pendingDeepLink.index == position) {
            Bundle data = new Bundle();
            data.putString("deeplink_handler_bundle_key", fragmentHost.pendingDeepLink.path);
            fragment.setArguments(data);
            fragmentHost.pendingDeepLink = null;
        }
        return fragment;
    }
}
