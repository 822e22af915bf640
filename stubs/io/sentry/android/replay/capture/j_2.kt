// Stand-in for the error-reporting SDK's created replay segment: its event (a) and recording (b).
package io.sentry.android.replay.capture

import io.sentry.G0_2
import io.sentry.ReplayEvent

class j_2(@JvmField val a: ReplayEvent, @JvmField val b: G0_2)
