package app.menu;

/**
 * <p/>
 * Marker type taken by the {@link MenuItemResource} constructors.
 * </p>
 */
public class MenuMarker {

}
