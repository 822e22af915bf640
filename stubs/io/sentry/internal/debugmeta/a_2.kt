// Stand-in for the error-reporting SDK's debug-meta loader interface (minified a_2).
package io.sentry.internal.debugmeta

import java.util.Properties

interface a_2 {
    fun i(): List<Properties>?
}
