/*
 * Requests consent for a message within an Activity and yields one Boolean answer.
 */
package app.playback.checks;

import android.app.Activity;

import rx.Single;

public interface ConsentPrompt {
  Single<Boolean> request(String message, Activity context);
}
