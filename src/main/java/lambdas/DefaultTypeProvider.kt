package lambdas

import errors.ErrorType

class DefaultTypeProvider(private val owner: Any, private val kind: Int) : () -> ErrorType {
    override fun invoke() = ErrorType("Can't compute erased upper bound of type parameter")
}
