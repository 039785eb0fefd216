/*
 * Adds the column 0 program id of each cursor row to watchNextProgramIds, skipping rows whose
 * column 2 flag is zero or below unless includeHidden is set.
 */
package com.symerex.client.connect.tv.android

import android.database.Cursor

private class WatchNextDeleteCursorCollector(
    val includeHidden: Boolean,
    val watchNextProgramIds: ArrayList<Long>
) : (Cursor) -> Unit {


    override fun invoke(cursor: Cursor) {

        val programId = cursor.getLong(0)
        val showInApp = cursor.getInt(2)

        if (includeHidden or (showInApp > 0)) {
            watchNextProgramIds.add(programId)
        }
    }

}
