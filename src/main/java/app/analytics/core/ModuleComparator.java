/*
 * Implements a name-based comparator over IPlugin modules: Tracker2 sorts its module list with it
 * before registering each one, and the tracker argument is not used. The constructor sets no
 * state, so every instance compares the same way.
 */
package app.analytics.core;

import java.util.Comparator;

/**
 * Orders modules so that adobe-heartbeat comes first, then adobe-analytics, then player.
 */
public class ModuleComparator implements Comparator {
	public ModuleComparator(Tracker2 tracker) {
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		// Stays 0 for equal names and for any name other than the three listed, so such pairs
		// count as equal.
		int r = 0;
		// Both arguments must be IPlugin instances, or the cast throws ClassCastException.
		com.adobe.primetime.core.plugin.IPlugin module1 = (com.adobe.primetime.core.plugin.IPlugin) obj1;
		com.adobe.primetime.core.plugin.IPlugin module2 = (com.adobe.primetime.core.plugin.IPlugin)obj2;

		// For example, heartbeat against player gives -1, and player against heartbeat gives 1.
		if (module1.getName().equals("adobe-heartbeat") && module2.getName().equals("adobe-analytics")) {
			r = -1;
		}
		else if (module1.getName().equals("adobe-heartbeat") && module2.getName().equals("player")) {
			r = -1;
		}
		else if (module1.getName().equals("adobe-analytics") && module2.getName().equals("adobe-heartbeat")) {
			r = 1;
		}
		else if (module1.getName().equals("adobe-analytics") && module2.getName().equals("player")) {
			r = -1;
		}
		else if (module1.getName().equals("player") && module2.getName().equals("adobe-heartbeat")) {
			r = 1;
		}
		else if (module1.getName().equals("player") && module2.getName().equals("adobe-analytics")) {
			r = 1;
		}
		return r;
	}
}
