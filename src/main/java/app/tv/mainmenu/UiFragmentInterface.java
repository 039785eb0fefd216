/*
 * Declares what a host of BaseFragment screens offers: its fragment manager and current screen,
 * adding and removing screens, menu and overlay control, search, playback preparation and building
 * a content screen from ContentData. BaseFragment casts its host to UiFlowNavigator for
 * navigation.
 */
package app.tv.mainmenu;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.flow.FlowAction;

/**
 * Interface of the object that hosts the UI fragments.
 */
public interface UiFragmentInterface {

    FragmentManager getFragmentManager();

    BaseFragment getUiFragment();

    void showFragment(BaseFragment fragment, boolean animate);

    void removeCurrentFragment(boolean immediate);

    void clearFragments();

    void dismissOverlays(boolean immediate);

    void showMainMenu();

    void hideMenu();

    void showSearch(FlowAction flowAction);

    void prepareForPlayback();

    BaseFragment createContentFragment(ContentData contentData, Bundle bundle);

}
