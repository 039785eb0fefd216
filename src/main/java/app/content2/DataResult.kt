package app.content2

import com.symerex.client.connect.core.util.DataRequestStatus

/**
 * Groups a request's status, the returned data and any error.
 */
open class DataResult<T> constructor(@JvmField val status: DataRequestStatus, @JvmField val data: T?, @JvmField val error: Throwable?)
