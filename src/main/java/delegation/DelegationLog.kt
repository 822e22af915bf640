/*
 * Names the log tag ConstraintTrackingWorker as a compile-time constant.
 */
package delegation

object DelegationLog {
    const val TAG = "ConstraintTrackingWorker"
}
