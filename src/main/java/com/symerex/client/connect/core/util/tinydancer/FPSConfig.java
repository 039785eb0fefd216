package com.symerex.client.connect.core.util.tinydancer;

import android.view.Gravity;
import android.view.ViewGroup;

import java.io.Serializable;

import app.ui.fps.FrameDataCallback;

/**
 * Settings of the frame rate meter: colour thresholds, the display refresh rate, where the overlay
 * starts and an optional listener for every frame.
 */
public class FPSConfig implements Serializable {
    /** Share of slow frames from which the meter shows red. */
    public float redFlagPercentage = 0.2f;
    /** Share of slow frames from which the meter shows yellow. */
    public float yellowFlagPercentage = 0.05f;
    /** Display refresh rate in frames per second; FpsMonitor sets it from the display. */
    public float refreshRate = 60;
    /** Length of one frame in milliseconds at the display refresh rate. */
    public float deviceRefreshRateInMs = 16.6f;

    public int startingXPosition = 200;
    public int startingYPosition = 600;
    public int startingGravity = Gravity.TOP | Gravity.END;
    /** When set, the overlay is placed at the starting x and y position. */
    public boolean xOrYSpecified = false;
    /** When set (and no position is), the overlay is placed by the starting gravity. */
    public boolean gravitySpecified = false;

    /** Called on every frame with the previous and current frame times; may be null. */
    public transient FrameDataCallback frameDataCallback;
    /** Optional container the overlay view is added to as well; may be null. */
    public transient ViewGroup viewContainer;
}
