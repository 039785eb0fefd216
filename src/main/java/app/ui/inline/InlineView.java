package app.ui.inline;

import android.view.View;
import android.view.ViewGroup;

/**
 * Interface for the elements that compose the Inline preview for an indicated channel.
 */
public interface InlineView {

  /**
   * Indicates if the popup is being shown.
   *
   * @return true if the popup is being shown.
   */
  boolean isShown();

  /**
   * Indicates if the popup can take focus, i.e. it is not waiting for an update.
   *
   * @return true if the popup can take focus.
   */
  boolean isReady();

  /**
   * Hides the popup immediately.
   */
  void hide();

  /**
   * Clears all elements in the popup currently.
   */
  void clear();

  /**
   * Returns the view group for this popup.
   *
   * @return the view group for this popup.
   */
  ViewGroup getView();

  /**
   * Indicates if the contents should be visible to the user.
   *
   * @return true if the contents should be visible to the user.
   */
  boolean isVisible();

  /**
   * Indicates what view should get focus when the user navigates up out of the popup. This would be the view
   * currently selected when we show the popup.
   *
   * @param focusUpView the view that should get focus when navigating up.
   */
  void setFocusUpView(View focusUpView);

  /**
   * Indicates what view should get focus when the user navigates down out of the popup.
   *
   * @param focusDownView the view that should get focus when navigating down.
   */
  void setFocusDownView(View focusDownView);

  /**
   * Sets the listener to get notified when the user moves the focus to the top area of the popup.
   *
   * @param onNavigateUpListener the listener to notify when the user navigates up in the popup.
   */
  void setOnNavigateUpListener(Runnable onNavigateUpListener);

  /**
   * Sets the listener to get notified when the user moves the focus to the bottom area of the popup.
   *
   * @param onNavigateDownListener the listener to notify when the user navigates down in the popup.
   */
  void setOnNavigateDownListener(Runnable onNavigateDownListener);

  /**
   * Indicates if the current popup is waiting for an update.
   *
   * @param pendingUpdate true if the current popup is waiting for an update.
   */
  void setPendingUpdate(boolean pendingUpdate);
}
