/*
 * Carries the type parameters visited so far and a default type. As a data class, copy can change
 * one field and keep the other.
 */
package erasure

import descriptors.TypeParameterDescriptor
import types.SimpleType

data class ErasureAttributes(
    @JvmField val visitedTypeParameters: Set<TypeParameterDescriptor>?,
    @JvmField val defaultType: SimpleType?
)
