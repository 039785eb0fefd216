/*
 * Holds the primary source's request and the fallback source's request together.
 */
package app.datasource

data class FallbackCompositeRequest(val originalRequest: Any?, @JvmField val fallbackRequest: Any?)
