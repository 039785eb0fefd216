package app.client.core.mobile.base.analytics.dimensions;

/**
 * Custom dimensions of the next browse event. The last argument (grid, title or reference id) is
 * the event label.
 */
public class AnalyticsEvent extends Dimensions {

    public final String category;
    public final String action;
    public final String label;

    public AnalyticsEvent(String category, String action, String sectionIndex, String position,
            String section, String subsection, String label) {
        this.category = category;
        this.action = action;
        this.label = label;
        setDimension(90, sectionIndex);
        setDimension(94, position);
        setDimension(91, section);
        setDimension(92, subsection);
        setDimension(95, label);
    }

    public String getEventLabel() {
        return label;
    }
}
