package app.client.core.mobile.base.analytics.dimensions;

/**
 * Custom dimensions and metrics of the video being played.
 */
public class VideoInfo extends Dimensions {

    /** Content duration in milliseconds, sent as metric 1. */
    public void setDuration(String durationMillis) {
        setMetric(1, durationMillis);
    }
}
