/*
 * Checks how a deep link is turned into a route made of an action, a path, the segments after the
 * action and a query. When a link has a tvhome or @ marker, the action is the first segment after
 * that marker. Links without a marker, or with an action that is not recognised, fall back to a
 * navigate action. Android TV provider content URIs map to guide or recording screens, a query
 * string becomes a Bundle of arguments, and a route survives a Parcel round trip.
 */
package com.symerex.client.connect.core.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowActionTest {

    @Test
    public void splitsActionAndSegmentsAfterTheTvhomeMarker() {
        // For tvhome/play//123/hd the action is play, and the path keeps the doubled slash. The
        // empty segment between the slashes is dropped from the segment list, leaving 123 and hd,
        // so the last target is hd.
        FlowAction play = new FlowAction(Uri.parse("tvplatform://app/tvhome/play//123/hd?mediaType=LIVE"));
        assertEquals("/play", play.action);
        assertEquals("/play//123/hd", play.path);
        assertEquals(Arrays.asList("123", "hd"), play.pathSegments);
        assertEquals("hd", play.getLastTarget());
        assertEquals("mediaType=LIVE", play.query);

        // The @ marker works like tvhome here: control becomes the action and go_live is the first
        // target.
        FlowAction control = new FlowAction(Uri.parse("tvplatform://app/@/control/go_live"));
        assertEquals("/control", control.action);
        assertEquals("go_live", control.getFirstTarget());

        // Without a marker, or with an unknown action, the link navigates with what it has.
        FlowAction unknown = new FlowAction(Uri.parse("tvplatform://app/details/42"));
        assertEquals("/navigate", unknown.action);
        assertEquals(Collections.emptyList(), unknown.pathSegments);
        // With no segments, getFirstSegment returns an empty string instead of failing.
        assertEquals("", unknown.getFirstSegment());
        FlowAction other = new FlowAction(Uri.parse("tvplatform://app/tvhome/guide"));
        // guide follows the marker but is not taken as an action, so the action is navigate and
        // guide stays as the only segment.
        assertEquals("/navigate", other.action);
        assertEquals(Collections.singletonList("guide"), other.pathSegments);
    }

    @Test
    public void mapsAndroidTvProviderLinks() {
        FlowAction program = new FlowAction(Uri.parse("content://android.media.tv/program"));
        // The platform TV provider's program URI becomes a navigate route to guide.
        assertEquals("/navigate", program.action);
        assertEquals(Collections.singletonList("guide"), program.pathSegments);

        FlowAction recorded = new FlowAction(Uri.parse("content://android.media.tv/recorded_program"));
        // Recorded programs from the provider route to managerecording.
        assertEquals("/navigate", recorded.action);
        assertEquals(Collections.singletonList("managerecording"), recorded.pathSegments);
    }

    @Test
    public void queryBecomesArgumentsSplitOnTheFirstEquals() {
        FlowAction action = new FlowAction("/search", null, "q=news&bad&c=x=y&q=sports");
        Bundle args = action.getArguments();

        // The query is split on & and each pair on its first equals sign. The later q replaces the
        // earlier one, so q is sports. c keeps x=y, and bad has no equals sign so it is left out,
        // which gives two arguments.
        assertEquals("sports", args.getCharSequence("q").toString());
        assertEquals("x=y", args.getCharSequence("c").toString());
        assertFalse(args.containsKey("bad"));
        assertEquals(2, args.size());
        // A null query gives an empty bundle.
        assertEquals(0, new FlowAction("/search", null, null).toBundle().size());
    }

    @Test
    public void parcelRoundTripKeepsTheRoute() {
        FlowAction action = new FlowAction(Uri.parse("tvplatform://app/tvhome/show/series/9?tab=2"));
        // status is set by hand to check that it is written to the parcel along with the route.
        action.status = 3;
        Parcel parcel = Parcel.obtain();
        action.writeToParcel(parcel, 0);
        // The read position must go back to the start before the creator reads the parcel.
        parcel.setDataPosition(0);

        FlowAction copy = FlowAction.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(action.path, copy.path);
        assertEquals("/show", copy.action);
        // The targets are the segments after the action: series and 9.
        assertEquals(Arrays.asList("series", "9"), copy.targets);
        assertEquals("tab=2", copy.query);
        assertEquals(3, copy.status);
    }
}
