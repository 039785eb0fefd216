package app.module.child;

/**
 * Receives the actions of a details item (play, see more, season selected, ...) with their item.
 */
public interface ItemBinder {

  public void onAction(int action, Object item);
}
