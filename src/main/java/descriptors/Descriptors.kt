/*
 * Descriptors for a class and for a type parameter. Each one builds a TypeConstructor that points
 * back at itself. A type parameter's default type is a SimpleType over its own constructor, which
 * takes no arguments.
 */
package descriptors

import types.KotlinType
import types.SimpleType
import types.TypeConstructor

class ClassDescriptor(private val name: String, parameters: List<TypeParameterDescriptor>) {
    @JvmField
    val typeConstructor = TypeConstructor(this, parameters)
    override fun toString() = name
}

class TypeParameterDescriptor(private val name: String, private val index: Int, private val upperBounds: List<KotlinType>) {
    @JvmField
    val defaultType = SimpleType(TypeConstructor(this, emptyList()), emptyList())
    fun index() = index
    fun getUpperBounds() = upperBounds
    override fun toString() = name
}
