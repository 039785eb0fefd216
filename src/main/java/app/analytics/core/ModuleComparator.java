package app.analytics.core;

import java.util.Comparator;

/**
 * Orders modules so that adobe-heartbeat comes first, then adobe-analytics, then player.
 */
public class ModuleComparator implements Comparator {
	/**
	 * The tracker argument is not kept; ordering depends only on module names.
	 */
	public ModuleComparator(Tracker2 tracker) {
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		// Any pair not listed, such as two equal names or an unknown name, compares as 0 and keeps
		// its order in the stable sort.
		int r = 0;
		// Both arguments must be d.b.b.a.g.c instances, or the cast throws ClassCastException.
		d.b.b.a.g.c module1 = (d.b.b.a.g.c) obj1;
		d.b.b.a.g.c module2 = (d.b.b.a.g.c)obj2;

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
