package app.client.core.mobile.base.analytics.dimensions;

/**
 * Custom dimensions of a PIN prompt (never the PIN itself).
 */
public class PinInfo2 extends Dimensions {

    public PinInfo2(String pinType, String context, String action, String label, String pinIndex) {
        setDimension(110, pinType);
        setDimension(111, context);
        setDimension(112, action);
        setDimension(113, label);
        setDimension(114, pinIndex);
    }
}
