package app.analytics.core;

public class Tracker2 {

	/**
	 * Field tag
	 */
	public String tag = Tracker2.class.getSimpleName();

	/**
	 * Field backend
	 */
	public d.b.b.a.c backend;

	/**
	 * Field dispatcher
	 */
	public d.b.b.a.g.e dispatcher;

	/**
	 * Field destroyed
	 */
	public boolean destroyed;

	/**
	 * @param mods a {@link java.util.List} object.
	 */
	public Tracker2(java.util.List<d.b.b.a.g.c> mods) {
		backend = new d.b.b.a.d_2();
		dispatcher = new d.b.b.a.g.e(backend);
		d.b.b.b.g.a.a host = new d.b.b.b.g.a.a(backend);
		dispatcher.a(host);
		// Register the modules in the order adobe-heartbeat, adobe-analytics, player.
		if (mods != null) {
			// Sorts the caller's list in place; a null list registers no modules.
			java.util.Collections.sort(mods, new ModuleComparator(this));

			for (d.b.b.a.g.c module : mods) {
				dispatcher.a(module);
			}
		}
		// b() runs on each registered module only while dispatcher.h is false, the flag destroy()
		// sets.
		if (!dispatcher.h) {
			for (d.b.b.a.g.c module : dispatcher.a_5.values()) {
				module.b();
			}
		}
		destroyed = false;
	}

	/**
	 * <p>configure.</p>
	 *
	 * @param config a {@link app.analytics.core.Config} object.
	 */
	public void configure(app.analytics.core.Config config) {
		synchronized (this) {
			// A null config raises an Error, which catch (Exception) blocks do not catch.
			if (config == null) {
				throw new java.lang.Error("Configuration object cannot be NULL.");
			}

			if (config.offline) {
				backend.b();
			} else {
				backend.a();
			}
			// The offline setting is still applied after destroy; being destroyed is only logged.
			if (destroyed) {
				backend.b(tag, "Instance is destroyed.");
			}
		}
	}

	/**
	 * <p>destroy.</p>
	 */
	public synchronized void destroy() {
		// Repeated calls return early, so module.a() runs at most once per instance.
		if (destroyed) {
			return;
		}
		dispatcher.h = true;
		for (d.b.b.a.g.c module : dispatcher.a_5.values()) {
			module.a();
		}
		dispatcher.g.a();
		destroyed = true;
	}
}
