package app.profiling

/**
 * Profiling hooks for named tasks. The calls currently do nothing.
 */
object Profiler {

    /**
     * Every hook below is a no-op, and nothing in this object writes to entries.
     */
    @JvmField
    val entries: MutableMap<String, Any> = mutableMapOf()

    @JvmStatic
    fun beginTask(task: String, profilerName: String = "default") {
    }

    @JvmStatic
    fun beginSection(profilerName: String = "default") {
    }

    @JvmStatic
    fun endSection(profilerName: String = "default") {
    }

    @JvmStatic
    fun finishTask(task: String, profilerName: String = "default") {
    }

    @JvmStatic
    fun trackTask(task: String, profilerName: String = "default") {
    }
}
