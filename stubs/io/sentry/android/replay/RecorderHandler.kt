// Stand-in for the error-reporting SDK's recorder handler: the handler that screenshots are taken on.
package io.sentry.android.replay

import android.os.Handler

class RecorderHandler(@JvmField val handler: Handler)
