package app.module.child;

/**
 * This class holds default logic for ModulePresenter properties.
 */
public final class PresenterDefaults {
    // Integer resource of the grid span count. -1 means the default of one column.
    public static int defaultSpanCount(ModulePresenter modulePresenter) {
        // -1 makes ModuleChildActivity keep its span count at one column.
        return -1;
    }

    // Whether to automatically save and restore view hierarchy state on recycle.
    public static boolean defaultHasSavedState(ModulePresenter modulePresenter) {
        // false means the adapter never saves or restores these views' hierarchy state.
        return false;
    }
}
