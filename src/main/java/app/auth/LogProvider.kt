package app.auth

open interface LogProvider {
    fun getLog(): Logger

    /**
     * Logger with error, warning, info, debug and verbose levels; each call takes a tag.
     */
    interface Logger {
        fun e(tag: String, message: String)
        fun i(tag: String, message: String)
        fun d(tag: String, message: String)
        fun v(tag: String, message: String)
        fun w(tag: String, message: String)

        fun error(tag: String, message: String) = e(tag, message)
        fun info(tag: String, message: String) = i(tag, message)
        fun debug(tag: String, message: String) = d(tag, message)
        fun verbose(tag: String, message: String) = v(tag, message)
    }
}

/** Property form of [LogProvider.getLog] for Kotlin callers (`logger.log.i(...)`). */
val LogProvider.log: LogProvider.Logger
    get() = getLog()
