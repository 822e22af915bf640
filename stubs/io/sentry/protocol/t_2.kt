// The error-reporting SDK's trace id under its minified name.
package io.sentry.protocol

typealias t_2 = SentryId
