// Stand-in for the error-reporting SDK's cached replay frame: its file (a) and timestamp in ms (b).
package io.sentry.android.replay

import java.io.File

class ReplayFrame(@JvmField val a: File, @JvmField val b: Long)
