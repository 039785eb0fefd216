package app.channel.switching;

import android.app.Activity;

import rx.Single;

import com.symerex.client.connect.core.log.event.browse.PinEnteredEvent;

import app.tv.mainmenu.UiFragmentInterface;
import app.playback.checks.ConsentPrompt;
import app.analytics.RemoteLogHub;
import d.a.a.a.b.analytics.Analytics;
import app.content.util.ContentUtils;

/**
 * Authorizes user by PIN with provided {@link ConsentPrompt} interface.
 */
public class PinAuthorizer implements ConsentPrompt {

    public final UiFragmentInterface host;

    public PinAuthorizer(UiFragmentInterface host) {
        this.host = host;
    }

    @Override
    public Single<Boolean> request(String message, Activity activity) {
        // The single resolves to true or false through PinCallback when the PIN is entered. Every
        // result is also reported.
        return Single.fromEmitter((emitter) -> ContentUtils.updateDetailsItem(message, host, new PinCallback(this, emitter)));
    }

    /**
     * Reports the PIN validation result each time
     * this kind of checks occurs.
     *
     * @param owner authorizer that requested the PIN.
     * @param result PIN verification result.
     */
    public static void reportPinResult(PinAuthorizer owner, boolean result) {

        RemoteLogHub logHub = RemoteLogHub.getInstance();
        PinEnteredEvent event = new PinEnteredEvent("play restricted contents", result);
        // Each result goes both to the event hub stream and to Analytics, under the same label.
        logHub.eventSubject.onNext(event);

        Analytics.trackPinValidation("play restricted contents", "play restricted contents", result);
    }
}
