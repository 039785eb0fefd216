package app.auth

open interface LogProvider {
    fun getLog(): Logger2

    /**
     * Logger with error, info, debug and verbose levels; each call takes a tag.
     */
    interface Logger2 {
        fun e(tag: String, message: String)
        fun i(tag: String, message: String)
        fun d(tag: String, message: String)
        fun v(tag: String, message: String)
    }
}
