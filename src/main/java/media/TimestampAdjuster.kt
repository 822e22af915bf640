/*
 * Declares an empty class with no state.
 */
package media

class TimestampAdjuster
