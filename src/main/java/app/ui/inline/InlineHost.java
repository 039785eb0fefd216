package app.ui.inline;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * The parent interface for the host that binds modules into the inline view.
 */
public interface InlineHost {
  void bindModule(InlineView view, ContentItem item);

  void unbindModule(InlineView view);

  void onItemAdded(ContentData content);

  void onItemRemoved(ContentData content);

  void onReset();
}
