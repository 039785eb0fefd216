/*
 * Playback policy whose fields start at built-in buffer, bitrate and frame-drop defaults. Each
 * apply method overwrites a group of them from a JSON string and logs on a parse failure, keeping
 * the values it had not yet reached. applyConstraints fills a list of PolicyConstraint objects,
 * selectConstraint picks one for a network type, and getActiveConstraint hands it out, falling
 * back to the shared static default.
 */
package app.player.policy;

import android.os.Build;
import android.util.Log;

import app.util.TextBuilders;

import com.symerex.client.mediaengine.policy.NetworkType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSource {
    /**
     * Static and shared by every instance, so changing its fields changes the default that every
     * policy sees.
     */
    public static PolicyConstraint defaultConstraint = new PolicyConstraint();
    public PolicyConstraint activeConstraint;
    public List<PolicyConstraint> constraints = new ArrayList();
    public boolean fastStart = false;
    public int initBufferMs = 2500;
    public int initReBufferMs = 5000;
    public int maxBufferShiftDownMs = 25000;
    public int maxBufferMs = 40000;
    public int maxInitBitrate = 3000000;
    public int minBufferShiftUpMs = 10000;
    public int minBufferMs = 15000;
    public int maxFrameDropAllowed = 150;
    public long frameDropDetectionPeriodMs = 300000;
    public boolean adaptationEnabled = true;
    public long adjustValueMs = 0;
    public float bandwidthCap = Float.MAX_VALUE;
    public boolean sampleEnabled = false;
    public float maxFrameRate = Float.MAX_VALUE;

    public PolicyConstraint getActiveConstraint() {
        if (this.activeConstraint == null) {
            return defaultConstraint;
        }
        return this.activeConstraint;
    }

    public void applyBandwidthConfig(String bandwidthConfig) {
        try {
            JSONObject jObjBufferConfig = new JSONObject(bandwidthConfig);
            // Fields are assigned in order, so a partial object updates only up to the first
            // missing key; for example {"MaxInitBitrate":2000000} sets maxInitBitrate and leaves
            // both shift values as they were.
            this.maxInitBitrate = jObjBufferConfig.getInt("MaxInitBitrate");
            this.minBufferShiftUpMs = jObjBufferConfig.getInt("MinBufferShiftUpMs");
            this.maxBufferShiftDownMs = jObjBufferConfig.getInt("MaxBufferShiftDownMs");
        } catch (JSONException e) {
            Log.w("b", TextBuilders.newBuilderOf("setBandwidthAdaptionConfig failed: ").append(e.getMessage()).toString());
        }
    }

    /**
     * Example: with only a WIFI entry and networkType LTE, there is no LTE match and then no
     * DEFAULT entry, so activeConstraint becomes null and getActiveConstraint returns
     * defaultConstraint.
     */
    public void selectConstraint(NetworkType networkType) {
        if (this.constraints.size() < 1) {
            this.activeConstraint = defaultConstraint;
            return;
        }
        this.activeConstraint = findConstraint(networkType);
        if (this.activeConstraint == null) {
            this.activeConstraint = findConstraint(NetworkType.DEFAULT);
        }
    }

    public final void applyConstraints(String constraints2) {
        try {
            // Each element must hold a Constraint string that is itself JSON. Entries are appended
            // to any already present, and when one throws a JSONException, the ones before it
            // stay.
            JSONArray jArrayConstraints = new JSONArray(constraints2);
            for (int i = 0; i < jArrayConstraints.length(); i++) {
                JSONObject jObjConstraint = (JSONObject) jArrayConstraints.get(i);
                PolicyConstraint constraint = new PolicyConstraint(jObjConstraint.getString("Constraint"));
                this.constraints.add(constraint);
            }
        } catch (JSONException e) {
            Log.w("b", TextBuilders.newBuilderOf("wrong media policy constraints: ").append(e.getMessage()).toString());
        }
    }

    public void applyFrameDropConfig(String frameDropConfig) {
        try {
            JSONObject jObjBufferConfig = new JSONObject(frameDropConfig);
            this.maxFrameDropAllowed = jObjBufferConfig.getInt("MaxFrameDropAllowed");
            this.frameDropDetectionPeriodMs = jObjBufferConfig.getLong("FrameDropDetectionPeriodMs");
        } catch (JSONException e) {
            Log.w("b", TextBuilders.newBuilderOf("setBandwidthAdaptionConfig failed: ").append(e.getMessage()).toString());
        }
    }

    /**
     * Keys are Init, InitRe, Min and Max, assigned in that order with the same partial-update
     * behaviour as the other apply methods.
     */
    public void applyBufferLimits(String bufferConfig) {
        try {
            JSONObject jObjBufferConfig = new JSONObject(bufferConfig);
            this.initBufferMs = jObjBufferConfig.getInt("Init");
            this.initReBufferMs = jObjBufferConfig.getInt("InitRe");
            this.minBufferMs = jObjBufferConfig.getInt("Min");
            this.maxBufferMs = jObjBufferConfig.getInt("Max");
        } catch (JSONException e) {
            Log.w("b", TextBuilders.newBuilderOf("setMediaBufferLimits failed: ").append(e.getMessage()).toString());
        }
    }

    public final void applyDeviceAdjustment(String adjustmentValues) {
        if (adjustmentValues == null) {
            return;
        }
        try {
            // One hard-coded manufacturer:model:hardware string gets 200 ms before the list is
            // read, so a matching list entry still overrides it.
            if ((Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.HARDWARE).equalsIgnoreCase("Amazon:AFTS:mt8173")) {
                this.adjustValueMs = 200;
            }
            JSONObject jObjValues = null;
            JSONArray jAdjustValues = new JSONArray(adjustmentValues);
            // Every entry is checked, so when several match this device the last one wins; any
            // exception ends the loop silently and keeps what was set so far.
            for (int i = 0; i < jAdjustValues.length(); i++) {
                jObjValues = jAdjustValues.getJSONObject(i);
                if (jObjValues.getString("Build.MANUFACTURER:Build.MODEL:Build.HARDWARE").equalsIgnoreCase(Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.HARDWARE)) {
                    this.adjustValueMs = jObjValues.getLong("AdjustValueMs");
                }
            }
        } catch (Exception e) {
        }
    }

    public final PolicyConstraint findConstraint(NetworkType networkType) {
        for (PolicyConstraint p : this.constraints) {
            // Returns the first constraint whose network type is this exact enum value, or null
            // when none matches.
            if (p.networkType == networkType) {
                return p;
            }
        }
        return null;
    }

}
