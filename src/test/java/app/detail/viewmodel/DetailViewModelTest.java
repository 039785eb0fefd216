/*
 * Checks that DetailViewModel, with no active network, posts a NETWORK_ERROR result with no data
 * and leaves the list LiveData unset.
 */
package app.detail.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.symerex.client.connect.core.util.DataRequestStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DetailViewModelTest {

    @Test
    public void withoutNetworkANetworkErrorIsPostedAndNothingIsLoaded() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's ConnectivityManager shadow is set to report no active network before the
        // model is created.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DetailViewModel model = new DetailViewModel(app);

        model.loadDetails(new Bundle());
        // Runs the pending main-looper tasks, so values posted there can be read with getValue.
        shadowOf(Looper.getMainLooper()).idle();

        DetailViewModel.ContentResult result = model.contentLiveData.getValue();
        assertEquals(DataRequestStatus.NETWORK_ERROR, result.status);
        assertNull(result.data);
        assertNull(model.listLiveData.getValue());
    }
}
