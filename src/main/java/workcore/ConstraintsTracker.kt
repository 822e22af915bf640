/*
 * Checks the constraints of the work specs it tracks and flags the worker when any of them is
 * unmet.
 */
package workcore

import androidx.work.impl.workers.ConstraintTrackingWorker
import workdata.ConstraintTrackers
import workimpl.WorkSpec

// Checks the tracked work specs' constraints and tells the worker when they are unmet.
class ConstraintsTracker(private val trackers: ConstraintTrackers, private val worker: ConstraintTrackingWorker) {
    private var workSpecs = emptyList<WorkSpec>()

    fun replace(specs: List<WorkSpec>) {
        workSpecs = specs
        // If any spec has an unmet constraint, this writes true to worker.A inside a block
        // synchronized on worker.s. If all are met, worker.A is left unchanged.
        if (!specs.all(trackers::meets)) {
            synchronized(worker.s) { worker.A = true }
        }
    }

    /**
     * An id with no matching spec gives true, because all over an empty list is true.
     */
    fun areAllConstraintsMet(id: String) = workSpecs.filter { it.id == id }.all(trackers::meets)
}
