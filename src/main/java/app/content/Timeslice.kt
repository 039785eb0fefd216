/*
 * Value pair of a start time and a timeslice, compared by content.
 */
package app.content

data class Timeslice(val startTime: Long, val timeslice: Long)
