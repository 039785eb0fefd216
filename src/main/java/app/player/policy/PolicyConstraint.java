/*
 * One set of stream limits for a network type, parsed from a JSON object string. Fields start
 * unrestricted (Integer.MAX_VALUE limits, null codec and variant lists, DEFAULT network), and the
 * parsing constructor overwrites only the fields whose keys appear. ImageSource builds these from
 * its constraints array and chooses among them by networkType.
 */
package app.player.policy;

import android.util.Log;

import app.util.TextBuilders;

import com.symerex.client.mediaengine.policy.NetworkType;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyConstraint {
    public String allowedAudioCodecs = null;
    public String allowedVariants = null;
    public String allowedVideoCodecs = null;
    public int maxAudioChannels = Integer.MAX_VALUE;
    public int maxAudioSampleRate = Integer.MAX_VALUE;
    public int maxBitrate = Integer.MAX_VALUE;
    public int maxVideoHeight = Integer.MAX_VALUE;
    public int maxVideoWidth = Integer.MAX_VALUE;
    /**
     * DEFAULT is also the entry ImageSource.selectConstraint falls back to when no constraint
     * matches the network type.
     */
    public NetworkType networkType = NetworkType.DEFAULT;

    public PolicyConstraint() {
    }

    public PolicyConstraint(String sConstraint) {
        this();
        JSONObject jObjConstraint = null;
        try {
            // Text that is not a JSON object leaves every field at its default instead of
            // throwing.
            jObjConstraint = new JSONObject(sConstraint);
        } catch (JSONException e) {
            return;
        }
        Iterator<?> keys = jObjConstraint.keys();
        while (keys.hasNext()) {
            // Keys not listed below are ignored; a value of the wrong type makes its get call
            // throw, which is logged for that key alone before the loop moves on.
            String key = (String) keys.next();
            try {
                if (key.equalsIgnoreCase("MaxBR")) {
                    // MaxBR is scaled by 1000, so 4500 becomes 4500000; 0 keeps the unlimited
                    // default, and values above 2147483 wrap past the int range.
                    int v = jObjConstraint.getInt("MaxBR") * 1000;
                    if (v != 0) {
                        this.maxBitrate = v;
                    }
                } else if (key.equalsIgnoreCase("MaxVideoWidth")) {
                    this.maxVideoWidth = jObjConstraint.getInt("MaxVideoWidth");
                } else if (key.equalsIgnoreCase("MaxVideoHeight")) {
                    this.maxVideoHeight = jObjConstraint.getInt("MaxVideoHeight");
                } else if (key.equalsIgnoreCase("AllowedAudioCodecs")) {
                    this.allowedAudioCodecs = jObjConstraint.getString("AllowedAudioCodecs");
                } else if (key.equalsIgnoreCase("AllowedVideoCodecs")) {
                    this.allowedVideoCodecs = jObjConstraint.getString("AllowedVideoCodecs");
                } else if (key.equalsIgnoreCase("MaxAudioSampleRate")) {
                    this.maxAudioSampleRate = jObjConstraint.getInt("MaxAudioSampleRate");
                } else if (key.equalsIgnoreCase("MaxAudioChannels")) {
                    this.maxAudioChannels = jObjConstraint.getInt("MaxAudioChannels");
                } else if (key.equalsIgnoreCase("AllowedVariants")) {
                    this.allowedVariants = jObjConstraint.getString("AllowedVariants");
                } else if (key.equalsIgnoreCase("NetworkType")) {
                    // The string is compared, ignoring case, with each enum value's mIdentifier;
                    // with no match networkType stays as it was.
                    String t = jObjConstraint.getString("NetworkType");
                    if (t.equalsIgnoreCase(NetworkType.CDMA.mIdentifier)) {
                        this.networkType = NetworkType.CDMA;
                    } else if (t.equalsIgnoreCase(NetworkType.WIFI.mIdentifier)) {
                        this.networkType = NetworkType.WIFI;
                    } else if (t.equalsIgnoreCase(NetworkType.WIMAX.mIdentifier)) {
                        this.networkType = NetworkType.WIMAX;
                    } else if (t.equalsIgnoreCase(NetworkType.LTE.mIdentifier)) {
                        this.networkType = NetworkType.LTE;
                    } else if (t.equalsIgnoreCase(NetworkType.GSM.mIdentifier)) {
                        this.networkType = NetworkType.GSM;
                    } else if (t.equalsIgnoreCase(NetworkType.ETH.mIdentifier)) {
                        this.networkType = NetworkType.ETH;
                    } else if (t.equalsIgnoreCase(NetworkType.DEFAULT.mIdentifier)) {
                        this.networkType = NetworkType.DEFAULT;
                    }
                }
            } catch (JSONException e2) {
                Log.w("Media Policy Constraint", TextBuilders.newBuilderOf("wrong data in constraint ").append(e2.getMessage()).toString());
            }
        }
    }
}
