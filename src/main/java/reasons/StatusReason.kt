/*
 * Declares an empty marker type with no state.
 */
package reasons

class StatusReason
