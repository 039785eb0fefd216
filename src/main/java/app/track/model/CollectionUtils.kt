package app.track.model

import android.content.Context
import android.content.pm.PackageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Null-safe checks and comma-separated-value helpers for texts and collections.
 */
object CollectionUtils {

    /**
     * Lives as long as the process; a failing child does not cancel the others.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.length == 0

    @JvmStatic
    fun isEmpty(items: Collection<*>?): Boolean = items == null || items.isEmpty()

    @JvmStatic
    fun isNotEmpty(text: CharSequence?): Boolean = !isEmpty(text)

    @JvmStatic
    fun isNotEmpty(items: Collection<*>?): Boolean = !isEmpty(items)

    @JvmStatic
    fun isNullOrEmpty(items: Collection<*>?): Boolean = isEmpty(items)

    @JvmStatic
    fun isEmptyText(text: CharSequence?): Boolean = isEmpty(text)

    /**
     * True when the text has at least one character that is not whitespace.
     */
    @JvmStatic
    fun hasText(text: CharSequence?): Boolean = text != null && text.isNotBlank()

    @JvmStatic
    fun hasItems(items: Collection<*>?): Boolean = !isEmpty(items)

    /**
     * The items joined with commas, e.g. "a,b,c"; an empty string for no items.
     */
    @JvmStatic
    fun join(items: Collection<*>?): String = items?.joinToString(",") ?: ""

    @JvmStatic
    fun joinList(items: Collection<*>?): String = join(items)

    @JvmStatic
    fun listToCSV(items: Collection<*>?): String = join(items)

    @JvmStatic
    fun toCsv(items: Collection<*>?): String = join(items)

    @JvmStatic
    fun csv(items: Collection<*>?): String = join(items)

    /**
     * Joined with commas in sorted order, so the same set always gives the same text.
     */
    @JvmStatic
    fun listToSortedCsv(items: Collection<String>?): String = items?.sorted()?.joinToString(",") ?: ""

    /**
     * The comma-separated values of a text, trimmed, without empty ones.
     */
    @JvmStatic
    fun csvToList(csv: String?): List<String> =
        csv?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()

    @JvmStatic
    fun splitList(csv: String?): List<String> = csvToList(csv)

    /**
     * The non-empty texts joined with single spaces, e.g. for a content description.
     */
    @JvmStatic
    fun listToSpacedString(vararg texts: CharSequence?): String =
        texts.filter { !isEmpty(it) }.joinToString(" ")

    @JvmStatic
    fun <T> toList(triple: Triple<T, T, T>): List<T> = triple.toList()

    /**
     * The installed version name, or an empty string when the package cannot be read.
     */
    @JvmStatic
    fun getAppVersion(context: Context): String =
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }

    @JvmStatic
    fun appScope(): CoroutineScope = appScope
}
