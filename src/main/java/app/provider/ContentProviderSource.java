/*
 * Declares one supplier of a ComponentBinding for a ContentProvider.
 */
package app.provider;

import android.content.ContentProvider;

public interface ContentProviderSource {

  ComponentBinding<ContentProvider> provideContentProvider();
}
