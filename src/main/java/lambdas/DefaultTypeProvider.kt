/*
 * Returns a new ErrorType with a fixed message on every call; owner and kind play no part in it.
 */
package lambdas

import errors.ErrorType

class DefaultTypeProvider(owner: Any, kind: Int) : () -> ErrorType {
    override fun invoke() = ErrorType("Can't compute erased upper bound of type parameter")
}
