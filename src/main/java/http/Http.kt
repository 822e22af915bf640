/*
 * HTTP method and request types, a regex group lambda, and a route path that is compared after
 * stripping leading and trailing slashes.
 */
package http

enum class HttpMethod { GET, POST }

class Request(@JvmField val method: HttpMethod, @JvmField val path: String)

object PathLambdas {
    // Keeps the middle group of a path matched with its leading and trailing slashes apart.
    @JvmField
    val TRIM: (MatchResult) -> CharSequence = { it.groupValues[2] }
}

// A path without its outer slashes, compared with request paths trimmed the same way.
class RoutePath(private val path: String) {
    /**
     * Only the ends are stripped: "/a/b/" becomes "a/b", and inner slashes must match exactly.
     */
    fun matches(requestPath: String) = requestPath.replace(SLASHES, "") == path

    /**
     * Prefix "/api/" with path "users" gives "api/users"; a null prefix returns this same object.
     */
    fun prefixed(prefix: String?) = if (prefix == null) this else RoutePath("${prefix.replace(SLASHES, "")}/$path")

    companion object {
        @JvmField
        val SLASHES = Regex("^/+|/+$")
    }
}
