/*
 * Hosts the avatar picker. It inflates a container layout, then in onViewCreated adds a
 * ProfileImagesFragment as a child under the tag "profileImagesFragment" and hands it this
 * fragment's navigator and controller. With accessibility on, the title takes focus first. Back
 * hides the spinner before the base class handles the key.
 */
package app.profile.menu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;

import app.animation.LayoutIds;
import app.animation.TvControllerFragment;
import app.animation.ViewIds;
import app.content.util.ContentUtils;
import app.tv.mainmenu.BaseFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * This fragment houses the {@link ProfileImagesFragment} and creates it as a child fragment.
 */
public class SelectProfileImageFragment extends BaseFragment {
    /**
     * The lint warning about an uncommitted transaction is silenced because the transaction below
     * is committed with commitNow.
     */
    @SuppressLint("CommitTransaction")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView title = (TextView) view.findViewById(ViewIds.select_profile_image_title);
        if (AppManager.coreManager.getAccessibilityHelper().isEnabled()) {
            //set focus to title for accessibility
            title.setFocusable(true);
            title.requestFocus();
            ContentUtils.requestAccessibilityFocus(title);
        }
        FragmentManager fm = getChildFragmentManager();
        // The tag lookup keeps a second child from being added when the view is created again. An
        // existing child is kept as it is and is not given the navigator or controller again.
        if (fm.findFragmentByTag("profileImagesFragment") == null) {
            ProfileImagesFragment newFragment = new ProfileImagesFragment();
            newFragment.navigator = uiFragmentInterface;
            newFragment.rowNavigator = controller;
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(ViewIds.profile_images_fragment_container, newFragment, "profileImagesFragment");
            // commitNow applies the replace synchronously, so the child exists when this method
            // returns and a later lookup by tag finds it.
            fragmentTransaction.commitNow();
        }
    }

    @Override
    public String getScreenName() {
        return "Settings/Select Profile Image";
    }

    @Override
    public boolean onKeyUp(KeyEvent event) {
        // Back hides any spinner left by a retry from ProfileImageErrorListener, then the key goes
        // on to the base class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ((TvControllerFragment) controller).hideSpinner();
        }
        return super.onKeyUp(event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isInitialized = true;
        keyHandlingEnabled = false;
        return inflater.inflate(LayoutIds.tv_full_view_profile_images_fragment, container, false);
    }
}
