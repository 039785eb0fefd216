/*
 * Shows a PIN dialog that gates playback and reports the outcome to a PinResultListener. onCreate
 * inflates the layout, fills the content and builds finishCallback, which setMessage hands to the
 * pin verifier with its message, so setMessage must follow onCreate. On mobile the owner activity
 * is held in portrait while the dialog is up, and the prior orientation is kept in
 * savedOrientation and restored on both success and back. Success calls onSuccess and cancels the
 * dialog; back or the close button calls onFailure.
 */
package d.a.a.a.c.parentalcontrol;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import rx.functions.Action0;

import app.track.model.StringUtils;
import app.content.dictionary.Dictionary;
import app.di.AppComponent;
import app.parental2.PinResultListener;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.quadro.tv.platform.R;

public class ParentalPinDialog extends BaseParentalDialog {
    public Action0 finishCallback;
    public int savedOrientation;
    public PinResultListener listener;
    public String contentRating;

    public ParentalPinDialog(Activity activity, PinResultListener listener, String contentRating) {
        super(activity);
        // The owner activity is set here so the orientation code can read it from the start.
        setOwnerActivity(activity);
        this.listener = listener;
        this.contentRating = contentRating;
    }

    @Override
    public void setMessage(String message) {
        // The subscription is kept so finishCallback can unsubscribe once the PIN is accepted.
        subscription = pinVerifier.validatePlaybackPin(message, finishCallback);
    }

    @Override
    public void updateContent() {
        super.updateContent();
        if (AppManager.isMobile() && getOwnerActivity() != null) {
            // The current orientation is saved before portrait is forced, so it can be restored
            // when the dialog ends.
            savedOrientation = getOwnerActivity().getRequestedOrientation();
            getOwnerActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT); // portrait
        }

        Dictionary dictionary = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary();
        // The content description joins the check title and the accessibility heading with a
        // space.
        String tappingSpinnerTitle = dictionary.getString(R.string.parental_check_title) + " " +
                dictionary.getString(R.string.accessibility_heading);
        titleView.setContentDescription(tappingSpinnerTitle);
        spinner.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color
                        .indeterminate_spinner_tint),
                PorterDuff.Mode.MULTIPLY);

        TextView descriptionText = findViewById(R.id.parental_rating_pin_overlay_text);

        if (StringUtils.isNotEmpty(contentRating)) {
            // The {CONTENT_RATING} placeholder is replaced by the rating; with no rating the
            // description line is hidden.
            descriptionText.setText(dictionary.getString(R.string.parental_check_description, ImmutableMap.of("{CONTENT_RATING}", contentRating)));
        } else {
            descriptionText.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupListeners() {
        findViewById(R.id.close_parental_control).setOnClickListener(view -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        // The overlay is dismissed and the listener is told of the failure before the dialog's own
        // back handling runs.
        dismissOverlay();
        if (AppManager.isMobile() && getOwnerActivity() != null) {
            getOwnerActivity().setRequestedOrientation(savedOrientation);
        }
        if (listener != null) {
            listener.onFailure();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parental_pin);
        // updateContent must run after setContentView, because it looks up views in the inflated
        // layout.
        updateContent();
        finishCallback = () -> {
            dismissOverlay();
            // restore the orientation saved before the pin was shown
            if (AppManager.isMobile() && getOwnerActivity() != null) {
                getOwnerActivity().setRequestedOrientation(savedOrientation);
            }
            if (subscription != null) {
                // This ends the verifier subscription once the PIN has passed.
                subscription.unsubscribe();
            }
            if (listener != null) {
                listener.onSuccess();
            }
            // cancel closes the dialog instead of onBackPressed, so onFailure is not sent as well.
            cancel();
        };

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Focus returns to the PIN input each time the window regains focus.
            pinInput.requestPinFocus();
        }
    }
}
