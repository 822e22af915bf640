/*
 * Computes the erased upper bound of a type parameter from an ErasureRequest, calling back into
 * the TaskHandler for nested expansion and erasure. The visited set in the attributes stops
 * cycles: each level adds its own parameter before it expands any others.
 */
package functions

import app.handlers.TaskHandler
import descriptors.TypeParameterDescriptor
import types.ErasureRequest
import types.KotlinType
import types.TypeProjection
import types.TypeSubstitutor

// Erases a type parameter's upper bound. Type parameters used as bound arguments are expanded first
// and substituted; a parameter already on the path yields the default type.
class ErasureComputation(private val handler: TaskHandler, kind: Int) : (Any?) -> Any? {
    override fun invoke(request: Any?): Any? {
        val parameter = (request as ErasureRequest).typeParameter
        val attr = request.typeAttr
        val visited = attr.visitedTypeParameters ?: emptySet()
        // A parameter met again on the same path, as in T : Comparable<T>, returns the default
        // type instead of recursing forever.
        if (parameter in visited) {
            return handler.getDefaultType(attr)
        }
        // The parameter joins the visited set before its bounds are examined, so a bound that
        // mentions it sees it as already visited.
        val inner = attr.copy(visitedTypeParameters = visited + parameter)
        val substitution = HashMap<KotlinType, TypeProjection>()
        for (bound in parameter.getUpperBounds()) {
            for (argument in bound.arguments()) {
                val declaration = argument.type().typeConstructor().declarationDescriptor()
                // Only arguments whose declaration is a type parameter not yet visited are
                // expanded; every other argument gets no entry in the substitution.
                if (declaration is TypeParameterDescriptor && declaration !in inner.visitedTypeParameters!!) {
                    substitution[argument.type()] = TypeProjection(handler.expandTypeParameter(declaration, inner))
                }
            }
        }
        val erased = handler.eraseUpperBounds(TypeSubstitutor(substitution), parameter.getUpperBounds(), inner)
        // The first erased bound is the answer; when erasure gives nothing, the default type is
        // used.
        return erased.firstOrNull() ?: handler.getDefaultType(attr)
    }
}
