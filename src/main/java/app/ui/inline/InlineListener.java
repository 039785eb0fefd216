package app.ui.inline;

/**
 * Interface used to perform the show/hide callbacks for the inline view.
 */
public interface InlineListener {
  /**
   * This is called when the inline is shown to the user.
   *
   * @param inlineView the view that indicates what is currently shown to the user.
   */
  void onShow(InlineView inlineView);

  /**
   * This is called when the inline should be hidden.
   *
   * @param inlineView the view that indicates what is currently hidden to the user.
   */
  void onHide(InlineView inlineView);
}
