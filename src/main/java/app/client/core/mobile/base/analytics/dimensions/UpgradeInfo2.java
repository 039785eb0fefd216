package app.client.core.mobile.base.analytics.dimensions;

/**
 * Custom dimensions and metrics of an app-upgrade prompt.
 */
public class UpgradeInfo2 extends Dimensions {
}
