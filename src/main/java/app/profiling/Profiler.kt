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

/**
 * Starts the profiler of the given name with its default section.
 */
fun startProfiling(profilerName: String) {
    Profiler.beginSection(profilerName)
}

/**
 * Starts the profiler of the given name with the tagged task.
 */
fun startProfiling(tag: String, profilerName: String) {
    Profiler.beginTask(tag, profilerName)
}

fun beginSection(profilerName: String = "default") {
    Profiler.beginSection(profilerName)
}

fun String.beginTask(profilerName: String = "default") {
    Profiler.beginTask(this, profilerName)
}

fun String.finishTask(profilerName: String = "default") {
    Profiler.finishTask(this, profilerName)
}

/**
 * A failed task is closed like a finished one, so its profiler does not keep it open.
 */
fun String.failTask(profilerName: String = "default") {
    Profiler.finishTask(this, profilerName)
}
