/*
 * Declares an empty marker type with no state.
 */
package res

class Descriptor
