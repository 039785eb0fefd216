package com.symerex.client.connect.core.util.tinydancer;

import java.util.concurrent.TimeUnit;

/**
 * Names used when rating the measured frame rate.
 */
public final class Calculation {

    private Calculation() {
    }

    /**
     * Number of frames dropped between two frame times in nanoseconds: the whole frame lengths
     * (display refresh interval in milliseconds, rounded) that fit into the gap, or 0 when the gap
     * is not longer than one frame.
     */
    public static int droppedCount(long startNs, long endNs, float deviceRefreshRateInMs) {
        int count = 0;
        long diffMs = TimeUnit.MILLISECONDS.convert(endNs - startNs, TimeUnit.NANOSECONDS);
        long frameMs = Math.round(deviceRefreshRateInMs);
        if (diffMs > frameMs) {
            count = (int) (diffMs / frameMs);
        }
        return count;
    }

    /**
     * Rating of a measuring window, by its share of slow frames.
     */
    public enum Metric {
        GOOD, BAD, MEDIUM
    }
}
