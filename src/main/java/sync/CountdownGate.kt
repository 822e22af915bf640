/*
 * Holds a countdown value, a lock object, and closed, failure and completed flags for callers to
 * update.
 */
package sync

// Completes once its count reaches zero; counting past zero records a failure.
class CountdownGate(@JvmField var remaining: Long) {
    @JvmField val lock = Any()
    @JvmField var closed = false
    @JvmField var failure: Throwable? = null
    @JvmField var completed = false

    fun complete() {
        completed = true
    }
}
