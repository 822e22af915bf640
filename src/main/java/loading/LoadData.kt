/*
 * Declares an empty class with no fields or methods.
 */
package loading

class LoadData
