/*
 * Shared helpers: joining property keys with a dot, replacing a type's arguments with star
 * projections, and guarding a route handler with a method filter.
 */
package common

import routing.MethodFilter
import routing.RouteHandler
import types.StarProjection
import types.TypeUtils
import types.UnwrappedType
import types.SimpleType

object PropertyKeys {
    @JvmStatic
    fun join(prefix: String, key: String) = "$prefix.$key"
}

object StarProjections {
    @JvmStatic
    fun replaceArgumentsWithStars(type: SimpleType): UnwrappedType? =
        TypeUtils.replaceArguments(type, type.typeConstructor().getParameters().map { StarProjection(it) }, null, 0)
}

object Handlers {
    // Passes a request on to the handler only when the filter accepts it.
    @JvmStatic
    fun then(filter: MethodFilter, handler: RouteHandler): RouteHandler = object : RouteHandler {
        // A rejected request gives null instead of reaching the handler.
        override fun handle(request: http.Request) = if (filter.accepts(request)) handler.handle(request) else null
        // The filter is kept when prefixing, so a prefixed route still answers only the methods
        // the filter accepts.
        override fun prefixed(prefix: String?) = then(filter, handler.prefixed(prefix))
    }
}
