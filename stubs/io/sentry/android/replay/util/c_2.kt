// Stand-in for the error-reporting SDK's minified persisting task: s is the options, f the key it writes.
package io.sentry.android.replay.util

import io.sentry.SentryOptions

class c_2(@JvmField val s: SentryOptions, @JvmField val f: String)
