package app.menu;

/**
 * <p>
 * This class stores the icon and text resources of a menu item.
 * </p>
 */
public class MenuItemResource {
    /**
     * Holds resource ids, not loaded resources.
     */
    public final int iconResource;
    public final int textResource;
    public final int type;

    /**
     * Constructor for the menu row item from its icon and title resources.
     * Type is added to restrict the coming soon popup.
     *
     * @param iconResource2    android resource id for icons
     * @param textResourceId2  android resource id for list item texts
     * @param type             type of the menu item enable or disabled
     * @param menuMarker       the menu marker.
     */
    public MenuItemResource(int iconResource2, int textResourceId2, int type, MenuMarker menuMarker) {
        iconResource = iconResource2;
        textResource = textResourceId2;
        this.type = type;
    }

    /**
     * This form leaves type at -1 when no type is given.
     */
    public MenuItemResource(int iconResource2, int textResourceId2, MenuMarker menuMarker) {
        iconResource = iconResource2;
        textResource = textResourceId2;
        type = -1;
    }

}
