/*
 * Models types as a constructor plus argument projections, and flexible types as a pair of lower
 * and upper bounds. TypeSubstitutor rewrites a type from a map of projections. It recurses into
 * the arguments of simple types and rebuilds them through TypeUtils. StarProjection takes its type
 * from its parameter's first upper bound.
 */
package types

import descriptors.TypeParameterDescriptor

class TypeConstructor(private val declaration: Any?, private val parameters: List<TypeParameterDescriptor>) {
    fun declarationDescriptor() = declaration
    fun getParameters() = parameters
    override fun toString() = declaration.toString()
}

abstract class KotlinType {
    abstract fun typeConstructor(): TypeConstructor
    abstract fun arguments(): List<TypeProjection>
    abstract fun unwrap(): UnwrappedType
}

abstract class UnwrappedType : KotlinType() {
    override fun unwrap() = this
}

open class SimpleType(private val constructor: TypeConstructor, private val arguments: List<TypeProjection>) : UnwrappedType() {
    override fun typeConstructor() = constructor
    override fun arguments() = arguments
    /**
     * For example, List with the arguments String and Int prints List<String, Int>; with no
     * arguments only the constructor prints.
     */
    override fun toString() = if (arguments.isEmpty()) "$constructor" else "$constructor<${arguments.joinToString()}>"
}

class FlexibleType(@JvmField val lowerBound: SimpleType, @JvmField val upperBound: SimpleType) : UnwrappedType() {
    /**
     * Constructor and arguments come from the lower bound only.
     */
    override fun typeConstructor() = lowerBound.typeConstructor()
    override fun arguments() = lowerBound.arguments()
    override fun toString() = "($lowerBound..$upperBound)"
}

open class TypeProjection(private val type: KotlinType?) {
    /**
     * Throws for a null type unless a subclass overrides this method, as StarProjection does.
     */
    open fun type(): KotlinType = type!!
    override fun toString() = type.toString()
}

// Stands for any argument of the parameter; its type is the parameter's first upper bound.
class StarProjection(private val parameter: TypeParameterDescriptor) : TypeProjection(null) {
    /**
     * Throws NoSuchElementException when the parameter has no upper bounds.
     */
    override fun type() = parameter.getUpperBounds().first()
    override fun toString() = "*"
}

enum class Variance { OUT_VARIANCE }

data class ErasureRequest(@JvmField val typeParameter: TypeParameterDescriptor, @JvmField val typeAttr: erasure.ErasureAttributes)

// Replaces types that are keys of the substitution, at the top level and in the arguments of simple types.
class TypeSubstitutor(private val substitution: Map<KotlinType, TypeProjection>) {
    fun substitution() = substitution

    fun safeSubstitute(type: KotlinType, variance: Variance): KotlinType {
        // Keys match through the types' equals, which none of these classes override, so only the
        // same instance matches. A match on the whole type wins before any recursion.
        substitution[type]?.let { return it.type() }
        // Flexible and other non-simple types come back unchanged unless the whole type matched
        // above.
        if (type !is SimpleType) return type
        // Star projections are kept, and other arguments are substituted recursively: with T
        // mapped to Int, List<T> becomes List<Int>.
        val arguments = type.arguments().map { if (it is StarProjection) it else TypeProjection(safeSubstitute(it.type(), variance)) }
        // Annotations and mask play no part; the result is a new SimpleType with the same
        // constructor.
        return TypeUtils.replaceArguments(type, arguments, null, 0)
    }
}

object TypeFactory {
    @JvmStatic
    fun flexibleType(lowerBound: SimpleType, upperBound: SimpleType) = FlexibleType(lowerBound, upperBound)
}

object TypeUtils {
    @JvmStatic
    fun replaceArguments(type: SimpleType, arguments: List<TypeProjection>, annotations: Any?, mask: Int) =
        SimpleType(type.typeConstructor(), arguments)

    // This model keeps no enhancement, so the erased type is returned as it is.
    @JvmStatic
    fun inheritEnhancement(type: UnwrappedType, origin: KotlinType) = type
}
