package app.di;

/**
 * Marker handed to the generated constructors of AppComponent so that only the component code
 * calls them. It carries no state; callers pass null.
 */
public final class AppComponentHelper {
    private AppComponentHelper() {
    }
}
