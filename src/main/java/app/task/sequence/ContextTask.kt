/*
 * A Task that carries an Android Context and lets a runner skip it when isCompleted returns true.
 */
package app.task.sequence

import android.content.Context

abstract class ContextTask(val context: Context) : Task() {
    abstract fun isCompleted(): Boolean
}
