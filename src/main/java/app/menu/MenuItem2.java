package app.menu;

/**
 * <p>
 * This class holds the data of one menu row.
 * </p>
 */
public class MenuItem2 {
    /**
     * -1 means no icon. With an empty title, this is the only content of the row.
     */
    public int iconResource;
    public String title;
    /**
     * MenuAdapter treats only 1 as enabled. Other values show the coming-soon animation.
     */
    public int type;
    public int flags;
    /**
     * 1 means selected. Any other value renders the row as unselected.
     */
    public int selected;
    public String description;

    /**
     * Constructor for the menu row item from its title and icon.
     * Type is added to restrict the coming soon popup.
     * @param iconResource2    android resource id for icons
     * @param text1            Titles
     * @param type             type of the menu item enable or disabled
     * @param flags2           flags
     * @param selected2        whether the view is selected or not
     * @param description1     description
     */
    public MenuItem2(int iconResource2, String text1, int type, int flags2, int selected2, String description1) {
        iconResource = iconResource2;
        title = text1;
        this.type = type;
        flags = flags2;
        selected = selected2;
        description = description1;
    }
}
