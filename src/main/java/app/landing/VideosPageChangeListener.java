/*
 * Logs a screen view through the hosting BaseActivity each time the videos pager selects a page;
 * scroll callbacks are ignored.
 */
package app.landing;

import androidx.viewpager.widget.ViewPager;

import com.symerex.client.connect.mobile.VideosFragment;

public class VideosPageChangeListener implements ViewPager.OnPageChangeListener {

   public final VideosFragment fragment;

    public VideosPageChangeListener(VideosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    /**
     * Requires the fragment to be attached to an activity that is a BaseActivity, or the cast
     * fails.
     */
    @Override
    public void onPageSelected(int i) {
        ((BaseActivity)fragment.getActivity()).logScreenView();
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
