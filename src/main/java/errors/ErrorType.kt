/*
 * A SimpleType with no declaration and no arguments; its string form is its message.
 */
package errors

import types.SimpleType
import types.TypeConstructor

class ErrorType(private val message: String) : SimpleType(TypeConstructor(null, emptyList()), emptyList()) {
    override fun toString() = message
}
