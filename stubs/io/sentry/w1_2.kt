// The error-reporting SDK's options under their minified name.
package io.sentry

typealias w1_2 = SentryOptions
