/*
 * Shows a post-roll duration picker as a dialog on the navigator's fragment manager. It hands the
 * chosen index back through the callback. The static show method sets the model and callback
 * before the dialog is shown. onViewCreated then builds the button controller around the inflated
 * view and binds the model to it. onResume selects and focuses the button for the model's current
 * selection.
 */
package app.recording;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ui.AnimatedButton;
import com.symerex.client.connect.core.util.DeviceType;

import app.content.dictionary.Dictionary;
import app.recordings.manage.IndexCallback;
import app.recordings.manage.PostRollButtonsController;
import app.recordings.manage.PostRollModel;
import app.animation.LayoutIds;
import app.animation.StringIds;
import app.animation.UiFlowNavigator;
import app.tv.mainmenu.BaseMenuDialogFragment;
import app.tv.mainmenu.UiFragmentInterface;

import androidx.fragment.app.FragmentManager;

public class PostRollDurationOverlay extends BaseMenuDialogFragment {
    /**
     * Assigned only by show; it is read by onResume and by the confirm listener, so it must not be
     * null before the view is created.
     */
    public PostRollModel postRoll;
    public PostRollButtonsController postRollPresenter;
    /**
     * Receives the model's selected index when the controller reports a confirm.
     */
    public IndexCallback postRollCallback;

    /**
     * Use this factory rather than the constructor: it is the only place that sets postRoll and
     * postRollCallback before the fragment reaches onViewCreated.
     */
    public static void show(PostRollModel model, UiFragmentInterface uiFragmentInterface, IndexCallback postRollCallback) {
        PostRollDurationOverlay dialog = new PostRollDurationOverlay();
        dialog.postRoll = model;
        dialog.postRollCallback = postRollCallback;

        // The interface is cast directly, so any implementation that is not a UiFlowNavigator
        // throws ClassCastException here.
        FragmentManager fragmentManager = ((UiFlowNavigator) uiFragmentInterface).fragmentManager;
        // The tag is one past the current back stack size; for example, two entries give the tag
        // "3".
        dialog.show(fragmentManager, String.valueOf(fragmentManager.getBackStackEntryCount() + 1));
        // The spoken announcement is skipped on Fire TV devices and made on every other device
        // type.
        if (AppManager.getDeviceType() != DeviceType.FIRE_TV) {
            AppManager.coreManager.getAccessibilityHelper().announce(Dictionary.getInstance().getString(StringIds.extend_postroll_message));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.post_roll_duration_overlay, container, false);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped while the view is absent or not on screen, so no button is selected or focused
        // in that case.
        if (getView()!=null && getView().isShown()) {
            // findViewWithTag compares with equals, so the boxed Integer matches only a button
            // whose tag is an Integer with the same value.
            int tag = postRoll.selectedPostRoll;
            View view = getView().findViewWithTag(tag);
            Button button = (AnimatedButton) view;
            button.setSelected(true);
            button.requestFocus();
        }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // postRollPresenter is created here, before onResume looks its buttons up in this view.
        postRollPresenter = new PostRollButtonsController((ViewGroup)view, new PostRollButtonsController.PostRollListener() {
            @Override
            public void onConfirm() {
                // Confirm only reports the current selection; closing the dialog is left to the
                // controller's separate close call.
                postRollCallback.onIndexSelected(postRoll.selectedPostRoll);
            }

            @Override
            public void close() {
                dismiss();
            }
        });
        // Binding happens after the controller is built so it can fill the buttons it found in
        // this view.
        postRollPresenter.bind(postRoll);
    }

    @Override
    public String getScreenName() {
        return "Post Roll Duration Overlay";
    }
}
