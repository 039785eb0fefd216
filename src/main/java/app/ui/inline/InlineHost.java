package app.ui.inline;

/**
 * The parent interface for the host that binds modules into the inline view.
 */
public interface InlineHost {
  // nothing needed now
}
