// Stand-in for the error-reporting SDK's app-start tracker: the uptime it last stamped and its pending flag.
package io.sentry.android.core

import java.util.concurrent.atomic.AtomicBoolean

class a_2 {
    @JvmField var w0 = 0L
    @JvmField val x0 = AtomicBoolean()
}
