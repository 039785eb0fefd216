package app.content2

import com.symerex.client.connect.core.util.DataRequestStatus

/**
 * Groups a request's status, the returned data and any error.
 */
open class DataResult<T> constructor(val status: DataRequestStatus, val data: T?, val error: Throwable?)
