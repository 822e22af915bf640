/*
 * A checked exception for property errors that keeps the underlying cause, which may be null.
 */
package parsing

class PropertyException(message: String, cause: Throwable?) : Exception(message, cause)
