package d.a.a.a.b.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * The trail of recent screen views that {@link Analytics#trackScreenView(String)} keeps as a
 * Crashlytics custom key: one character per screen view, oldest first. Each known screen has a
 * one-character code; screens not listed here are recorded as '?'.
 */
public class ScreenTrail
{
	/** The Crashlytics custom key that holds the trail. */
	public static final String trailKey = "screen_trail";

	/** The codes of the recent screen views, at most the last 100. */
	public static String trail = "";

	/** Screen name to its one-character code in the trail. */
	public static final Map<String, Character> codes = new HashMap<>();

	static
	{
		// The screen names the app tracks, in a fixed order; each gets the next code character.
		String[] screens = {
				"OBE/Splash", "OBE/EULA Detail Page", "OBE/Force Upgrade", "Sign In",
				"Login Profile Selection", "VID Selection", "Home/Featured", "Live/EPG",
				"Live/Catchup", "Live/Filtered", "Media Player", "Playback Info Overlay",
				"Playback Options Overlay", "Program Details", "Movie Details", "DetailPage/Channel",
				"Episode Recording Details", "Movie Recording Details", "Scheduled Recording Details",
				"Record Asset Options Overlay", "Post Roll Duration Overlay",
				"Manage Recordings/Recorded", "Manage Recordings/Scheduled", "Search",
				"Search with Voice", "See more", "TV Menu", "Stand by", "EAS",
				"Settings/Manage Profiles", "Settings/Manage Recordings", "Settings/Profile Details",
				"Settings/Select Profile Image", "Switch Profile", "Delete Profile",
				"Profile User Education", "Parental Controls Options", "Parental Controls/Change PIN",
				"Parental Controls/Confirm PIN", "Parental Controls/Create PIN",
				"Toggle Parental Controls", "Terms of Service", "Shop/Pack Options",
				"Purchase Confirmation", "Unsubscribe Confirmation", "Unsubscribe Processing",
				"Stop trial Processing", "Unsubscribe Complete Success",
				"Unsubscribe Complete Failure"
		};
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

		for (int i = 0; i < screens.length; i++)
		{
			codes.put(screens[i], alphabet.charAt(i));
		}
	}
}
