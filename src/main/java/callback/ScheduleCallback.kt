/*
 * Receives the outcome of a scheduling step as an exception that may be null.
 */
package callback

interface ScheduleCallback {
    fun onSchedule(error: Exception?)
}
