package app.tv.mainmenu;

/**
 * Interface of the object that hosts the UI fragments.
 */
public interface UiFragmentInterface {

}
