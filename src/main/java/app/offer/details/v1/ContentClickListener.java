/*
 * Opens the details screen for the content item captured at construction whenever the attached
 * view is clicked, using the captured activity; the three trailing deep-link arguments are always
 * null.
 */
package app.offer.details.v1;

import android.app.Activity;
import android.view.View;

import com.symerex.client.connect.core.datasources.ContentData;

import app.deeplink2.DeepLinkUrls;

public final class ContentClickListener implements View.OnClickListener {
    private final Activity activity;
    private final ContentData data;

    @Override
    public final void onClick(View view) {
        DeepLinkUrls.openDetails(activity, data, null, null, null);
    }

    public ContentClickListener(Activity activity, ContentData data) {
        this.activity = activity;
        this.data = data;
    }
}
