package app.client.core.mobile.base.analytics.dimensions;

/**
 * Custom dimensions of a browse selection; the label (dimension 95) is also the event label.
 */
public class BrowseInfo extends Dimensions {

    public BrowseInfo(String screenName, String section, String subSection, String grid, String label) {
        setDimension(68, screenName);
        setDimension(91, section);
        setDimension(92, subSection);
        setDimension(93, grid);
        setDimension(95, label);
    }
}
