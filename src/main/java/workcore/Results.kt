/*
 * Declares two empty outcome types for a worker.
 */
package workcore

// A worker's outcomes.
class FailureResult

class RetryResult
