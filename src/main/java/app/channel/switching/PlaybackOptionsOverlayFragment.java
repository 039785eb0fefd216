/*
 * Hosts the playback options list as a child fragment inside its own overlay layout. The caller
 * fills startOverOption and contentData before the view is created. onViewCreated copies them,
 * along with the navigator and controller, into a new PlaybackOptionsFragment and places it under
 * a fixed tag. When a recording is deleted while the list exists, the overlay pops itself off the
 * navigation stack.
 */
package app.channel.switching;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.animation.LayoutIds;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.tv.mainmenu.BaseFragment;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class PlaybackOptionsOverlayFragment extends BaseFragment {

  public PlaybackOptionsFragment optionsFragment;
  public StartOverPlaybackOptionModel startOverOption;
  public ContentData contentData;

  @Override
  public String getScreenName() {
    return "Playback Options Overlay";
  }

  @Override public void onRecordingDeleted() {
    if (optionsFragment != null) {
      ((UiFlowNavigator) uiFragmentInterface).doPop(true);
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    isInitialized = true;
    View view = inflater.inflate(LayoutIds.playback_options_overlay_fragment, container, false);
    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    FragmentManager fm = getChildFragmentManager();

    // The tag lookup stops a second list from being added when the child fragment manager already
    // holds one, such as after the view is recreated.
    if (fm.findFragmentByTag("PlaybackOptionsOverlayTag") == null) {
      optionsFragment = new PlaybackOptionsFragment();
      optionsFragment.dataSource = uiFragmentInterface;
      optionsFragment.presenter = controller;
      optionsFragment.startOverOption = startOverOption;
      optionsFragment.content = contentData;

      FragmentManager childFragmentManager = fm;
      FragmentTransaction transaction = childFragmentManager.beginTransaction();
      transaction.replace(ViewIds.playback_options_fragment_container,
          optionsFragment, "PlaybackOptionsOverlayTag");
      transaction.commit();
    }
  }
}
