/*
 * Composes request handlers. A Router delegates to another handler and can also be called as a
 * function. PathMatcher runs its function only when the request path matches. Prefixing builds new
 * wrappers around a prefixed path rather than changing the existing ones.
 */
package routing

import http.HttpMethod
import http.Request
import http.RoutePath

// Answers a request with a result, or null when it does not match.
interface RouteHandler {
    fun handle(request: Request): Any?
    fun prefixed(prefix: String?): RouteHandler
}

class Router(@JvmField val handler: RouteHandler) : RouteHandler, (Request) -> Any? {
    override fun invoke(request: Request) = handler.handle(request)
    override fun handle(request: Request) = handler.handle(request)
    /**
     * Returns a new Router, so the receiver keeps its current handler.
     */
    override fun prefixed(prefix: String?) = Router(handler.prefixed(prefix))

    companion object {
        @JvmStatic
        fun copy(router: Router, handler: RouteHandler) = Router(handler)
    }
}

class MethodFilter(private val method: HttpMethod) {
    /**
     * Matches by equality with the request's method.
     */
    fun accepts(request: Request) = request.method == method
}

class PathMatcher(private val path: RoutePath, private val function: Function1<*, *>) : RouteHandler {
    /**
     * The cast is unchecked, so a function whose parameter is not a Request fails only when a
     * matching request calls it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun handle(request: Request) = if (path.matches(request.path)) (function as (Request) -> Any?)(request) else null
    override fun prefixed(prefix: String?) = PathMatcher(path.prefixed(prefix), function)
}
