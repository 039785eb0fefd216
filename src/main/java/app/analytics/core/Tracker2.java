package app.analytics.core;

public class Tracker2 {

	/**
	 * Field tag
	 */
	public String tag = Tracker2.class.getSimpleName();

	/**
	 * Field backend
	 */
	public com.adobe.primetime.core.ILogger backend;

	/**
	 * Field dispatcher
	 */
	public com.adobe.primetime.core.plugin.PluginManager dispatcher;

	/**
	 * Field destroyed
	 */
	public boolean destroyed;

	/**
	 * @param mods a {@link java.util.List} object.
	 */
	public Tracker2(java.util.List<com.adobe.primetime.core.plugin.IPlugin> mods) {
		backend = new com.adobe.primetime.core.Logger();
		dispatcher = new com.adobe.primetime.core.plugin.PluginManager(backend);
		com.adobe.primetime.va.service.clock.ClockService host = new com.adobe.primetime.va.service.clock.ClockService(backend);
		dispatcher.addPlugin(host);
		// Register the modules in the order adobe-heartbeat, adobe-analytics, player.
		if (mods != null) {
			// Sorts the caller's list in place; a null list registers no modules.
			java.util.Collections.sort(mods, new ModuleComparator(this));

			for (com.adobe.primetime.core.plugin.IPlugin module : mods) {
				dispatcher.addPlugin(module);
			}
		}
		// setupPlugins() sets up each registered module only while the manager is not destroyed.
		dispatcher.setupPlugins();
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
				backend.enable();
			} else {
				backend.disable();
			}
			// The offline setting is still applied after destroy; being destroyed is only logged.
			if (destroyed) {
				backend.error(tag, "Instance is destroyed.");
			}
		}
	}

	/**
	 * <p>destroy.</p>
	 */
	public synchronized void destroy() {
		// Repeated calls return early, so the modules are destroyed at most once per instance.
		if (destroyed) {
			return;
		}
		dispatcher.destroy();
		destroyed = true;
	}
}
