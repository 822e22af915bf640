/*
 * Declares an empty marker type with no state.
 */
package status

class Status
