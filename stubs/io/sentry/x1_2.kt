// Stand-in for the error-reporting SDK's replay type.
package io.sentry

enum class x1_2 { SESSION, BUFFER }
