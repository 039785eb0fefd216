package app.content

/**
 * Application version and locale, as read by the URL templates and the start-up tasks.
 * [AppInfo] is the implementation.
 */
interface AppInfoProvider {
    fun getAppVersion(): String

    fun getLanguageCountry(): String

    fun getLocaleString(): String
}
