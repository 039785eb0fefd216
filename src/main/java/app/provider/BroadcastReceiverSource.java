/*
 * Declares one supplier of a ComponentBinding for a BroadcastReceiver.
 */
package app.provider;

import android.content.BroadcastReceiver;

public interface BroadcastReceiverSource {

  ComponentBinding<BroadcastReceiver> provideReceiver();
}
