/*
 * Declares one supplier of a ComponentBinding for a Service.
 */
package app.provider;

import android.app.Service;

public interface ServiceSource {

  ComponentBinding<Service> provideService();
}
