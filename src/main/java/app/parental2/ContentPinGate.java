/*
 * Decides whether playback of the content may go ahead under parental controls, and asks for a pin
 * when it may not. evaluate emits true at once when parental controls are off for the profile.
 * Otherwise it emits true only if the current program is not parentally restricted.
 * evaluateFallback loads the same program and shows the pin prompt for its rating on the main
 * thread.
 */
package app.parental2;

import android.app.Activity;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.login.ProfileManager;

import app.analytics.RemoteLogHub;
import app.content.util.ContentUtils;
import app.playback.checks.ConsentPrompt;
import app.playback.checks.rules.CheckRule;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A {@link CheckRule} that determines if pin needs to be checked. If the parental controls are off,
 * this will let any content slip through.
 */
public class ContentPinGate implements CheckRule {

    public Activity activity;
    public ConsentPrompt pinPrompter;
    public final ContentData contentData;

    public ContentPinGate(ConsentPrompt pinPrompter, Activity activity, ContentData contentData) {
        this.contentData = contentData;
        this.pinPrompter = pinPrompter;
        this.activity = activity;
    }

    @Override
    public Observable<Boolean> evaluate() {
        RemoteLogHub.playbackLogger().log("Parental Control Check");

        if (!ProfileManager.getInstance().isParentalControlsEnabled()) {
            return Observable.just(true);
        }

        // The program lookup runs only when controls are on; the flag is inverted so that true
        // means allowed, and first() keeps a single result.
        return ContentUtils
                        .loadCurrentProgram(contentData).toObservable()
                        .map(ContentUtils::isParentallyRestricted)
                        .map(isRestricted -> !isRestricted)
                        .first();
    }

    @Override
    public Observable<Boolean> evaluateFallback() {
        // observeOn moves delivery to the Android main thread before promptPin, which hands the
        // activity to the prompter; this method does not check whether parental controls are
        // enabled.
        return ContentUtils
                .loadCurrentProgram(contentData).toObservable()
                .map(ContentUtils::getParentalRating)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapSingle(this::promptPin)
                .first();
    }

    public final Single<Boolean> promptPin(String tvProgramParentalRating) {
        return pinPrompter.request(tvProgramParentalRating, activity);
    }

    @Override
    public boolean isBlocking() {
        return true;
    }

    @Override
    public int getType() {
        return 14;
    }


}
