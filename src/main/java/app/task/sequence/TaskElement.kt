/*
 * An open class with no members, usable only as a base type.
 */
package app.task.sequence

open class TaskElement
