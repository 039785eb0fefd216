/*
 * Runs once per row of a watch-next cursor whose columns 0, 1 and 2 hold program id, internal id
 * and show-in-app flag, sorting each row into the caller's collections: parsed programs keyed by
 * internal id, hidden ids, or ids to delete.
 */
package com.symerex.client.connect.tv.android

import android.database.Cursor

import androidx.tvprovider.media.tv.WatchNextProgram

import java.util.ArrayList
import java.util.HashMap

private class ExistingWatchNextCursorHandler(
    val hiddenProgramIds: ArrayList<Long>,
    val programs: HashMap<String, WatchNextProgram>,
    val idsToKeep: Set<String>,
    val programIdsToDelete: ArrayList<Long>
) : (Cursor) -> Unit {


    override fun invoke(cursor: Cursor) {

        val programId = cursor.getLong(0)
        val internalId = cursor.getString(1)
        val showInApp = cursor.getInt(2)

        // A flag of zero or below means hidden, and such rows are kept even when idsToKeep lacks
        // their id.
        if (showInApp <= 0) {
            // Remember hidden programs
            hiddenProgramIds.add(programId)
            programs[internalId] = WatchNextProgram.fromCursor(cursor)
        } else if (idsToKeep.contains(internalId)) {
            // Remember programs whose ids are to be kept
            programs[internalId] = WatchNextProgram.fromCursor(cursor)
        } else {
            programIdsToDelete.add(programId)
        }
    }

}
