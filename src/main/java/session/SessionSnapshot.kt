/*
 * Declares an empty marker type with no state.
 */
package session

class SessionSnapshot
