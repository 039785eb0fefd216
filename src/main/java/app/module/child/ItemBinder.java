package app.module.child;

/**
 * Contract for binding one item at an adapter position, plus a separate reset step.
 */
public interface ItemBinder {

  public void bind(int position, Object item);

  public void reset();
}
