/*
 * Shows the terms of service text from the dictionary under a title view. Left and right keys are
 * swallowed, and while accessibility is active each resume moves both input and accessibility
 * focus to the title.
 */
package app.legal.terms;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ui.LocalizedTextView;

import app.animation.LayoutIds;
import app.animation.ViewIds;
import app.content.util.ContentUtils;
import app.content.dictionary.Dictionary;
import app.tv.mainmenu.BaseFragment;

public class TermsOfServiceFragment extends BaseFragment {
    public LocalizedTextView titleView;

    /**
     * Left and right keys are consumed here; other keys go to the base handling.
     * @return true if captured
     */
    @Override
    public boolean onPlaybackKey(KeyEvent event) {
        // Left and right report captured without doing anything; other keys go to the base class,
        // yet this method still returns false for them.
        boolean captured = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                captured = true;
                break;
            default:
                super.onPlaybackKey(event);
        }
        return captured;
    }

    @Override
    public String getScreenName() {
        return "Terms of Service";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before inflating, so the base key handling is switched off for this screen.
        keyHandlingEnabled = false;
        View v = inflater.inflate(LayoutIds.terms_of_service_fragment, container, false);
        titleView = (LocalizedTextView) v.findViewById(ViewIds.terms_of_service_title_txt);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Title focus is requested only when the home cache reports accessibility as active.
        if (AppManager.coreManager.getHomeCache().isAccessibilityActive()) {
            // move accessibility focus to the title
            titleView.requestFocus();
            ContentUtils.requestAccessibilityFocus(titleView);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        ((TextView) v.findViewById(ViewIds.terms_of_service_body)).setText(Dictionary.getInstance().getStringForKey("terms_of_service_text"));
    }
}
