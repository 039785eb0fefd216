/*
 * One database row holding a cached HTTP response: its lookup key, receipt time, body, header
 * block and status message.
 */
package com.symerex.client.cache

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.Index

@Entity
internal data class ClientCacheEntry(
        @Id var id: Long = 0,
        @Index var key: String,
        var timestamp: Long,
        var body: String,
        var header: String,
        var message: String
)
