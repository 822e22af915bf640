// Stand-in for the error-reporting SDK's list element reader; kind 0 reads breadcrumbs as JSON objects.
package io.sentry

class c_2(kind: Int) {
    fun a(element: Any?) = element as Map<*, *>
}
