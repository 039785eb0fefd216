package app.playback.checks.rules;

import rx.Observable;

/**
 * A single check that must pass before playback starts.
 */
public interface CheckRule {

  /**
   * Evaluate a single check rule.
   *
   * @return Observable that decides whether playback request should be allowed.
   */
  Observable<Boolean> evaluate();

  /**
   * Second attempt used when evaluate() fails in strict mode.
   *
   * @return Observable that decides whether playback should be allowed after all.
   */
  Observable<Boolean> evaluateFallback();

  /**
   * @return true if a failed evaluation should be retried through evaluateFallback() in strict mode.
   */
  boolean isBlocking();

  /**
   * @return the error type passed to PlaybackException when this check fails.
   */
  int getType();

}
