package app.client.core.mobile.base.analytics.dimensions;

/**
 * Custom dimensions of an error hit; the category goes into dimension 27.
 */
public class ErrorInfo2 extends Dimensions {

    public ErrorInfo2(String category) {
        setDimension(27, category);
    }
}
