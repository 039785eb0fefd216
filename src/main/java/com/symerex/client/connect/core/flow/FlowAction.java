/*
 * Turns a deep-link Uri, an explicit action with segments, or a Parcel into an action string, a
 * list of path segments and a raw query string. The Uri constructor picks the action and segments
 * from the path. getArguments and toBundle both split the query into a new Bundle on every call.
 * writeToParcel and the Parcel constructor must keep the same field order: path, action, segments,
 * query, status. uri is not written, so a restored instance has uri null.
 */
package com.symerex.client.connect.core.flow;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FlowAction implements Parcelable {

    public String uri = null;
    public String path;
    public String action;
    /**
     * Each constructor that replaces this list also reassigns targets, so the two names keep
     * pointing at one list.
     */
    public List<String> pathSegments = new ArrayList<>();
    /**
     * The same list as pathSegments, under the name the deep-link router reads.
     */
    public List<String> targets = pathSegments;
    public String query;

    public int status = 0;

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<FlowAction> CREATOR = new Parcelable.Creator() {
        public FlowAction createFromParcel(Parcel source) {
            return new FlowAction(source);
        }

        public FlowAction[] newArray(int size) {
            return new FlowAction[size];
        }
    };

    public FlowAction(Uri uri) {
        status = -1;
        pathSegments = new ArrayList<>();
        targets = pathSegments;
        path = "";
        this.uri = uri.toString();
        path = uri.getPath();
        action = "";
        boolean useProtocol = false;

        if (uri.getScheme() != null && uri.getScheme().equals("content") &&
            uri.getHost() != null && uri.getHost().equals("android.media.tv")) {
            useProtocol = true;
            if (uri.getPath() != null) {
                if (uri.getPath().equals("/program")) {
                    action = "/navigate";
                    pathSegments.add("guide");
                }
                else if (uri.getPath().equals("/recorded_program")) {
                    action = "/navigate";
                    pathSegments.add("managerecording");
                }
            }
        }

        if (!useProtocol) {
            String extUri = uri.getPath();
            String ext_short = "";
            Pair<Integer, Integer> out = new Pair<>(-1, 0);
            // Everything after the first /tvhome, or failing that the first /@, is treated as the
            // command path, and /tvhome wins when both appear. Without either marker, off stays -1
            // and path is kept whole.
            if (extUri.contains("/tvhome")) {
                ext_short = "/tvhome";
                out = new Pair<>(extUri.indexOf(ext_short), ext_short.length());

            } else if (extUri.contains("/@")) {
                ext_short = "/@";
                out = new Pair<>(extUri.indexOf(ext_short), ext_short.length());
            }
            int off = out.first;
            int length = out.second;
            if (off >= 0) {
                String div = "/";
                path = path.substring(off + length);
                if (path.startsWith("/navigate")) {
                    action = "/navigate";
                } else if (path.startsWith("/play")) {
                    action = "/play";
                } else if (path.startsWith("/show")) {
                    action = "/show";
                } else if (path.startsWith("/search")) {
                    action = "/search";
                } else if (path.startsWith("/control")) {
                    action = "/control";
                } else if (path.startsWith("/watch")) {
                    action = "/watch";
                }

                // Example: /tvhome/play/ch1/prog2 becomes /play/ch1/prog2, with action /play and
                // remainder /ch1/prog2. Splitting on / yields an empty first piece, which is
                // skipped, leaving segments ch1 and prog2.
                String segStr = path.substring(action.length());
                if (StringUtils.isNotEmpty((CharSequence) segStr)) {
                    for (String eseg : segStr.split(div)) {
                        if (StringUtils.isNotEmpty((CharSequence) eseg)) {
                            pathSegments.add(eseg);
                        }
                    }
                }
            }

            // check if it is unknown uri
            if (StringUtils.isEmpty((CharSequence) action)) {
                // Paths with no marker or no recognised command fall back to navigation with
                // whatever segments were found.
                action = "/navigate";
            }

            query = uri.getQuery();
        }
    }

    /**
     * The first argument is stored as the action, and the path field is left empty. The given list
     * is kept as is, not copied. When StringUtils.isNotEmpty rejects it, the empty list from the
     * field initialisers stays in place.
     */
    public FlowAction(String path, List<String> pathSegments, String query) {
        status = -1;
        this.path = "";
        this.action = path;
        if (StringUtils.isNotEmpty((Collection) pathSegments)){
            this.pathSegments = pathSegments;
            this.targets = pathSegments;
        }
        this.query = query;
    }

    public FlowAction(Parcel in) {

        status = 0;
        path = in.readString();
        action = in.readString();
        pathSegments = new ArrayList<>();
        targets = pathSegments;
        in.readStringList(this.pathSegments);
        query = in.readString();
        status = in.readInt();
    }

    public String getFirstSegment() {
        String out = "";
        // Returns an empty string rather than null when StringUtils.hasItems finds no segments.
        if (StringUtils.hasItems(pathSegments)) {
            out = pathSegments.get(0);
        }
        return out;
    }

    public String getLastSegment() {
        String out = "";
        if (StringUtils.hasItems(pathSegments)) {
            out = pathSegments.get(pathSegments.size() - 1);
        }
        return out;
    }

    public String getFirstTarget() {
        return getFirstSegment();
    }

    public String getLastTarget() {
        return getLastSegment();
    }

    /**
     * The query parameters, as parseQueryToBundle gives them.
     */
    public Bundle getArguments() {
        return parseQueryToBundle();
    }

    public Bundle toBundle() {
        return parseQueryToBundle();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.action);
        dest.writeStringList(this.pathSegments);
        dest.writeString(this.query);
        dest.writeInt(this.status);
    }

    /**
     * Splits on & and then at the first = of each part, so a=b=c gives key a with value b=c. Parts
     * without = are dropped, and a repeated key keeps its last value.
     */
    public Bundle parseQueryToBundle() {
        Bundle b = new Bundle();
        String[] parts;

        if (StringUtils.isNotEmpty((CharSequence) query)) {
            String div = "&";
            parts = query.split(div);
            for (String part : parts) {
                int idx = part.indexOf('=');
                if (idx != -1) {
                    b.putCharSequence(part.substring(0, idx), part.substring(idx + 1));
                }
            }
        }
        return b;
    }

}
