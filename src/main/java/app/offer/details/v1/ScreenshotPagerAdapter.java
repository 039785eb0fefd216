/*
 * Pages through the screenshots held by ScreenshotsActivity, one full-screen image per page. Each
 * page view is inflated, added to the container and returned as its own key. isViewFromObject
 * compares keys by identity, and destroyItem removes them. The page count and image sizes are read
 * from the activity on every call.
 */
package app.offer.details.v1;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.symerex.client.connect.mobile.shop.ScreenshotsActivity;
import com.symerex.client.connect.mobile.shop.ServiceDetailsModel;
import com.quadro.tv.platform.R;

import app.content.ImageLoader;
import app.track.model.StringUtils;
import app.util.TextBuilders;

import androidx.viewpager.widget.PagerAdapter;

public class ScreenshotPagerAdapter extends PagerAdapter {
    public final ScreenshotsActivity activity;

    public ScreenshotPagerAdapter(ScreenshotsActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Read live from the activity. PagerAdapter requires notifyDataSetChanged if this list
        // changes.
        return activity.screenshots.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView =
                (ImageView) TextBuilders.inflateLayout(container,
                        R.layout.activity_details_offer_full_screenshot, container, false);
        // PagerAdapter expects instantiateItem itself to add the page view to the container.
        container.addView(imageView);

        ServiceDetailsModel.Screenshot screenshot = activity.screenshots.get(position);

        // Load screenshot.
        ImageLoader imageLoader = new ImageLoader(imageView);
        // Uses imageUrl when it has text and falls back to fallbackUrl otherwise.
        imageLoader.url = StringUtils.hasText(screenshot.imageUrl) ? screenshot.imageUrl : screenshot.fallbackUrl;
        imageLoader.width = activity.imageWidth;
        imageLoader.height = activity.imageHeight;
        imageLoader.load();

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key returned by instantiateItem is the view itself, so the key is removed directly.
        container.removeView((View) object);
    }
}
