package com.symerex.client.connect.mobile.shop;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.viewpager.widget.ViewPager;

import app.offer.details.v1.ScreenshotPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages full screen through the screenshots passed in the "screenshots" extra, starting at the
 * "position" extra.
 */
public class ScreenshotsActivity extends Activity {

    public final List<ServiceDetailsModel.Screenshot> screenshots = new ArrayList<>();
    public int imageWidth;
    public int imageHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<ServiceDetailsModel.Screenshot> extra = (List<ServiceDetailsModel.Screenshot>) getIntent().getSerializableExtra("screenshots");
        if (extra != null) {
            screenshots.addAll(extra);
        }
        // Every page is loaded at the size of the screen.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        imageWidth = metrics.widthPixels;
        imageHeight = metrics.heightPixels;

        ViewPager pager = new ViewPager(this);
        setContentView(pager);
        pager.setAdapter(new ScreenshotPagerAdapter(this));
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
