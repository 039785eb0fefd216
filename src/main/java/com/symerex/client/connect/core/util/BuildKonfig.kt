package com.symerex.client.connect.core.util

object BuildKonfig {
    /*
    Elements are read from the file build_config.txt in assets folder, one per line, key and value
    separated by a colon:
        key:value
    */

    private val lazyEntries = lazy(BuildKonfigEntriesLoader)

    /**
     * A missing key gives an empty string.
     */
    fun getBuildUser() = getEntries()["build_user"] ?: ""
    fun getJiraVersion() = getEntries()["jira_version"] ?: ""
    /**
     * The file is read once, on the first call, and the map is cached after that.
     */
    fun getEntries() = lazyEntries.value
}
