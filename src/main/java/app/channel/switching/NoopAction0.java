/*
 * Shared singleton Action0 whose call does nothing, for places that require a completion callback.
 */
package app.channel.switching;

import rx.functions.Action0;

/**
 * Action that does nothing.
 */
public final class NoopAction0 implements Action0 {

  public static final NoopAction0 INSTANCE = new NoopAction0();

  private NoopAction0() {
  }

  @Override public final void call() {
  }
}
